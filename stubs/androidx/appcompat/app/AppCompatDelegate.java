// Stand-in for AndroidX AppCompat: AppCompatDelegate, the helper an AppCompatActivity hands its content view to.
package androidx.appcompat.app;

import android.app.Activity;

public abstract class AppCompatDelegate {
    /** The callback is not kept: nothing in the app listens to action-mode events. */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegateImpl(activity);
    }

    public abstract void setContentView(int layoutResId);
}
