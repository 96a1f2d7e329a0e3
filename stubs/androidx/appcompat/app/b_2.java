// Stand-in for AndroidX AppCompat: b_2 is AlertDialog under its letter name, a_2 its Builder.
package androidx.appcompat.app;

import android.content.Context;

public class b_2 extends AlertDialog {

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }
    }
}
