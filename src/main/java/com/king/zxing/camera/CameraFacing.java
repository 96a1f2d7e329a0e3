package com.king.zxing.camera;

/**
 * 描述： 相机转向
 */
public
enum CameraFacing {
  // Order is important here. It must match the order that Camera.java expects.

  /**
   * 后相机
   */
  BACK,

  /**
   * 前相机
   */
  FRONT
}
