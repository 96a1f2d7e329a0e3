// Stand-in for the permission library's permission checker interface, implemented by the first
// commit's OpsPermissionChecker: a(context, permissions) tells whether all are held.
package com.yanzhenjie.permission.checker;

import android.content.Context;

public interface k {
    boolean a(Context context, String... permissions);
}
