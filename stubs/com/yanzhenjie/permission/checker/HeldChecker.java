// Stand-in for the permission library's combined check: a permission is held when the
// OpsPermissionChecker says so and, for CAMERA and RECORD_AUDIO, the hardware tester agrees.
package com.yanzhenjie.permission.checker;

import android.Manifest;
import android.content.Context;

public final class HeldChecker {
    private static final PermissionChecker OPS = new OpsPermissionChecker();

    public static boolean held(Context context, String... permissions) {
        if (!OPS.hasPermission(context, permissions)) {
            return false;
        }
        for (String permission : permissions) {
            PermissionTest tester = Manifest.permission.CAMERA.equals(permission) ? new CameraChecker(context)
                    : Manifest.permission.RECORD_AUDIO.equals(permission) ? new MicrophoneChecker(context) : null;
            if (tester != null && !tester.test()) {
                return false;
            }
        }
        return true;
    }
}
