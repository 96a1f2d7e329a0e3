// Stand-in for the AgentWeb library's settings contract: toSetting applies settings to a web
// view, getWebSettings() gives that web view's WebSettings.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
