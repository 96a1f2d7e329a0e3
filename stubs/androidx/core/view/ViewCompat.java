// Stand-in for AndroidX Core: ViewCompat; setElevation(view, elevation) sets the view's elevation in pixels.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
