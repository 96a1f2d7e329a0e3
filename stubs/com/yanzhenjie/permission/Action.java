// Stand-in for the permission library's action (AndPermission's Action): onAction(data) is called with
// the permissions of a request once it is granted or denied.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
