// Stand-in for the permission library's permission tester interface, implemented by the first
// commit's CameraChecker and MicrophoneChecker: a() tries the guarded hardware.
package com.yanzhenjie.permission.checker;

public interface l {
    boolean a();
}
