// Stand-in for the AgentWeb library's permission interceptor: true would stop a page's permission request.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
