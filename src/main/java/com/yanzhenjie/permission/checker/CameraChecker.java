/*
 * Tests camera access by opening the highest-numbered camera, re-applying its parameters and
 * starting a preview with a no-op callback. It returns true when the device reports no cameras or
 * when the preview starts. If any step throws, it returns true only when the device lacks the
 * camera feature, so a failure on a device with a camera counts as no access. Any camera that was
 * opened is stopped and released.
 */
package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * <p>Camera.</p>
 */
class CameraChecker implements PermissionTest {

    private static final Camera.PreviewCallback noopPreviewCallback =
            new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) { /* no-op */ }
            };

    private Context context;

    CameraChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean test() {
        Camera camera = null;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras <= 0)
                return true;

            // This is the last index; with two cameras, camera 1 is opened.
            camera = Camera.open(numberOfCameras - 1);

            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
            camera.setPreviewCallback(noopPreviewCallback);
            camera.startPreview();
        } catch (Throwable e) {
            try {
                return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            } finally {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                }
            }
        }
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
        return true;
    }
}
