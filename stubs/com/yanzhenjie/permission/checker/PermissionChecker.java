// Stand-in for the permission library's permission checker interface (PermissionChecker),
// implemented by OpsPermissionChecker: hasPermission(context, permissions) tells whether all are held.
package com.yanzhenjie.permission.checker;

import android.content.Context;

public interface PermissionChecker {
    boolean hasPermission(Context context, String... permissions);
}
