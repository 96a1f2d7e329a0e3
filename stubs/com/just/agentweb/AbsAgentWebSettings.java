// Stand-in for the AgentWeb library's base settings: the defaults that subclasses build on.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {
    private WebSettings webSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        // Only turns JavaScript on, while AgentWeb's default settings also set many other
        // WebSettings.
        webSettings.setJavaScriptEnabled(true);
        // Back to the stock user agent, so a subclass's changes start from it on every run.
        webSettings.setUserAgentString(null);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    public void bindAgentWebSupport(AgentWeb agentWeb) {
    }
}
