// Stand-in for the AgentWeb library's UI controller: onMainFrameError(...) hears of a main-frame load error;
// the wrapper then shows its error layout.
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWebUIControllerImplBase {
    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
