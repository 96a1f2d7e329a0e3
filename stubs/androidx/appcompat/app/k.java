// Stand-in for AndroidX AppCompat: k is the delegate implementation, O0(activity, callback) its factory
// (AppCompatDelegate.create). The callback is not kept: nothing in the app listens to action-mode events.
package androidx.appcompat.app;

import android.app.Activity;

public class k extends AppCompatDelegate {
    private final Activity activity;

    private k(Activity activity) {
        this.activity = activity;
    }

    public static AppCompatDelegate O0(Activity activity, Object callback) {
        return new k(activity);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The window inflates the layout into android.R.id.content (no framework action bar, as AppCompat).
        activity.getWindow().setContentView(layoutResId);
    }
}
