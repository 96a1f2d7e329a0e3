// Stand-in for the permission library's action (AndPermission's Action): a(data) is called with
// the permissions of a request once it is granted or denied.
package com.yanzhenjie.permission;

public interface a_2<T> {
    void a(T data);
}
