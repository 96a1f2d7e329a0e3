// Stand-in for the permission library's entry (AndPermission): d(context) / e(fragment), then
// b() a runtime permission request or a() an install request.
package com.yanzhenjie.permission;

import android.content.Context;

public class b_2 {
    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 d(Context context) {
        return new b_2(context);
    }

    public static b_2 e(androidx.fragment.app.Fragment fragment) {
        return new b_2(fragment.requireActivity());
    }

    public RuntimeRequest b() {
        return new RuntimeRequest(context);
    }

    public com.yanzhenjie.permission.i.b_2 a() {
        return new com.yanzhenjie.permission.i.b_2(context);
    }
}
