// Stand-in for the permission library's entry (AndPermission): with(context) / with(fragment), then
// runtime() a runtime permission request or install() an install request.
package com.yanzhenjie.permission;

import android.content.Context;

import com.yanzhenjie.permission.install.InstallRequest;

public class AndPermission {
    private final Context context;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public static AndPermission with(androidx.fragment.app.Fragment fragment) {
        return new AndPermission(fragment.requireActivity());
    }

    public RuntimeRequest runtime() {
        return new RuntimeRequest(context);
    }

    public InstallRequest install() {
        return new InstallRequest(context);
    }
}
