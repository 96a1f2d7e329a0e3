// Stand-in for Material Components: TextInputLayout, a vertical LinearLayout around its edit text; setError shows
// the error text under it, setErrorEnabled(false) hides it.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView);
        }
        errorView.setText(error);
        // An empty error turns the error off here, so isErrorEnabled() becomes false. The library
        // only hides the text and leaves the error enabled.
        setErrorEnabled(error != null && error.length() > 0);
    }

    public void setErrorEnabled(boolean enabled) {
        if (errorView != null) {
            errorView.setVisibility(enabled ? VISIBLE : GONE);
            if (!enabled) {
                errorView.setText(null);
            }
        }
    }

    public boolean isErrorEnabled() {
        return errorView != null && errorView.getVisibility() == VISIBLE;
    }

    public CharSequence getError() {
        return isErrorEnabled() ? errorView.getText() : null;
    }
}
