// Stand-in for AndroidX Core: a_2.a(context, permission) is ContextCompat.checkSelfPermission under a letter name.
package androidx.core.content;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
