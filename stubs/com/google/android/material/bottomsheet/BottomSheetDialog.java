// Stand-in for Material Components: BottomSheetDialog. setContentView puts the view into a sheet (a FrameLayout
// at the bottom of a full-window CoordinatorLayout, with a BottomSheetBehavior); a tap outside the sheet cancels.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        CoordinatorLayout root = new CoordinatorLayout(getContext());
        // Cancels on any tap outside the sheet, even after setCancelable(false). The library's
        // dialog first checks that it is cancelable and closes on a touch outside.
        root.setOnClickListener(v -> cancel());
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        sheet.addView(view);
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        behavior.sheet = sheet;
        behavior.onHidden = this::cancel;
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.setBehavior(behavior);
        root.addView(sheet, params);
        super.setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
