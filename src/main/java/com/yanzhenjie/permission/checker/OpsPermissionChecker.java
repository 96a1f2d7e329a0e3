/*
 * Checks permissions on Android 6.0 and later. Each permission must be granted for this process,
 * and where it maps to an app-op, that op must be allowed or foreground-only for this package.
 * Below 6.0 every request passes. An empty list also passes, and the first failing permission
 * stops the loop with false.
 */
package com.yanzhenjie.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 *     Checker with op and PackageManager.
 * </pre>
 */
public final class OpsPermissionChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String... permissions) {
        return checkPermissions(context, Arrays.asList(permissions));
    }

    public boolean checkPermissions(Context context, List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        AppOpsManager appOpsManager = null;
        for (String permission : permissions) {
            int permissionResult =
                    context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (permissionResult == PackageManager.PERMISSION_DENIED) return false;

            String op = AppOpsManager.permissionToOp(permission);
            // Permissions with no op name, whether null or empty, are decided by the grant check
            // alone.
            if (TextUtils.isEmpty(op)) continue;

            // The AppOpsManager is fetched lazily, only when the first op-backed permission is
            // reached, and then reused.
            if (appOpsManager == null)
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            
            int result =
                    appOpsManager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            // Foreground-only mode counts as granted here; every other mode, including ignored or
            // errored, denies.
            if (result != AppOpsManager.MODE_ALLOWED
                    && result != AppOpsManager.MODE_FOREGROUND) return false;
        }
        return true;
    }
}
