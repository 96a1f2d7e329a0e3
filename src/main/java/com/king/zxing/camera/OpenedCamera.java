/*
 * Immutable result of CameraOpener that holds the camera id, the open Camera, its facing and its
 * orientation. The id is used only in toString().
 */
package com.king.zxing.camera;

import android.hardware.Camera;

public final class OpenedCamera {

  private final int cameraId;
  private final Camera camera;
  private final CameraFacing facing;
  private final int orientation;

  public
  OpenedCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
    this.cameraId = cameraId;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public
  Camera getCamera() {
    return camera;
  }

  public
  CameraFacing getFacing() {
    return facing;
  }

  /**
   * 相机方向
   */
  public
  int getOrientation() {
    return orientation;
  }

  @Override
  public
  String toString() {
    // For example, camera 1 facing front at 270 degrees prints "Camera #1 : FRONT,270".
    return "Camera #" + cameraId + " : " + facing + ',' + orientation;
  }
}
