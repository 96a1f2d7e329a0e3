// Stand-in for AndroidX Core: t is ViewCompat; o0(view, elevation) sets the view's elevation in pixels.
package b.h.k;

import android.view.View;

public class t {
    public static void o0(View view, float elevation) {
        view.setElevation(elevation);
    }
}
