// Stand-in for AndroidX AppCompat: AppCompatDelegateImpl, the delegate that AppCompatDelegate.create makes.
package androidx.appcompat.app;

import android.app.Activity;

class AppCompatDelegateImpl extends AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegateImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setContentView(int layoutResId) {
        // The window inflates the layout into android.R.id.content (no framework action bar, as AppCompat).
        activity.getWindow().setContentView(layoutResId);
    }
}
