// Stand-in for the permission library's permission tester interface (PermissionTest), implemented
// by CameraChecker and MicrophoneChecker: test() tries the guarded hardware.
package com.yanzhenjie.permission.checker;

public interface PermissionTest {
    boolean test();
}
