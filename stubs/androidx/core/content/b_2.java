// Stand-in for AndroidX Core: b_2.b(context, permission) is ContextCompat.checkSelfPermission under a letter name.
package androidx.core.content;

import android.content.Context;

public class b_2 {
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
