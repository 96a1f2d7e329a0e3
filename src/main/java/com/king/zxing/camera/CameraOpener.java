/*
 * Opens an Android camera by id and wraps it in an OpenedCamera along with its id, facing and
 * orientation. A negative id picks the first back-facing camera, or camera 0 when none faces back.
 * It returns null when the device has no cameras or when the id is not below the camera count.
 */
package com.king.zxing.camera;

import android.hardware.Camera;

/**
 * 描述：相机打开
 */
public
final class CameraOpener {

  public static OpenedCamera openCamera(int cameraId) {
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      return null;
    }
    if (cameraId >= numCameras) {
      return null;
    }
    if (cameraId <= -1) {
      // Select a camera if no explicit camera requested
      int index = 0;
      while (index < numCameras) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        // cameraInfo.facing is used as an index into CameraFacing.values(), so the enum's
        // declaration order decides which value is treated as BACK.
        CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
        // 1.相机转向为后转向模式
        if (reportedFacing == CameraFacing.BACK) {
          break;
        }
        index++;
      }

      // 2.不是后转向模式，采用默认0
      if (index == numCameras) {
        cameraId = 0;
      } else {
        cameraId = index;
      }
    }

    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    Camera camera = Camera.open(cameraId);
    if (camera == null) {
      return null;
    }
    return new OpenedCamera(cameraId,
                            camera,
                            CameraFacing.values()[cameraInfo.facing],
                            cameraInfo.orientation);
  }


}
