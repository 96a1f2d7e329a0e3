// Stand-in for the AgentWeb web-view wrapper library (also named d_2): its builder puts an s0
// web view into the given parent, applies the settings, sets the chrome and web clients, keeps
// the error layout and the UI controller, and loads URLs. The wrapper itself is its URL loader
// (m()), web creator (n()) and lifecycle (o()).
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AgentWeb {
    private final s0 webView;
    private final IAgentWebSettings settings;

    AgentWeb(CommonBuilder builder) {
        ViewGroup parent = builder.target.parent;
        webView = builder.webView != null ? builder.webView : new s0(parent.getContext());
        settings = builder.settings != null ? builder.settings : new AbsAgentWebSettings() { };
        settings.toSetting(webView);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
        }
        if (builder.chromeClient != null) {
            webView.setWebChromeClient(builder.chromeClient);
        }
        if (builder.webClient != null) {
            webView.setWebViewClient(builder.webClient);
        }
        webView.controller = builder.controller;
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.errorLayout != 0) {
            View error = LayoutInflater.from(parent.getContext()).inflate(builder.errorLayout, frame, false);
            error.setVisibility(View.GONE);
            frame.addView(error);
            View reload = builder.errorClickId == -1 ? error : error.findViewById(builder.errorClickId);
            reload.setOnClickListener(v -> webView.reload());
            webView.errorView = error;
        }
        parent.addView(frame, builder.target.index, builder.target.params);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder();
    }

    public AgentWeb m() {
        return this;
    }

    public AgentWeb n() {
        return this;
    }

    public AgentWeb o() {
        return this;
    }

    public IAgentWebSettings g() {
        return settings;
    }

    /** Loads a URL, applying the settings (current preferences) first. */
    public void loadUrl(String url) {
        settings.toSetting(webView);
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public static class AgentBuilder {
        ViewGroup parent;
        int index;
        ViewGroup.LayoutParams params;

        AgentBuilder() {
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        public AgentBuilder R(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            return setAgentWebParent(parent, index, params);
        }

        /** Default progress indicator (none is drawn here). */
        public d_2.c_2 a() {
            return new d_2.c_2(this);
        }
    }

    public static class CommonBuilder {
        final AgentBuilder target;
        IAgentWebSettings settings;
        s0 webView;
        WebChromeClient chromeClient;
        WebViewClient webClient;
        int errorLayout;
        int errorClickId = -1;
        i controller;

        CommonBuilder(AgentBuilder target) {
            this.target = target;
        }

        public CommonBuilder c(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public CommonBuilder i(s0 webView) {
            this.webView = webView;
            return this;
        }

        public CommonBuilder h(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public CommonBuilder j(WebViewClient webClient) {
            this.webClient = webClient;
            return this;
        }

        /** Pages here run no script, so none asks for a permission. */
        public CommonBuilder f(t0 interceptor) {
            return this;
        }

        /** No JavaScript interfaces are added, so there is nothing to check. */
        public CommonBuilder g(d_2.g_2 securityType) {
            return this;
        }

        /** Error layout; clickId -1 makes the whole layout reload the page. */
        public CommonBuilder d(int layout, int clickId) {
            errorLayout = layout;
            errorClickId = clickId;
            return this;
        }

        public CommonBuilder b(i controller) {
            this.controller = controller;
            return this;
        }

        /** Other-app links are left to the web client's shouldOverrideUrlLoading. */
        public CommonBuilder e(s.d_2 openOtherPageWays) {
            return this;
        }

        public d_2.f_2 a() {
            return new d_2.f_2(this);
        }
    }

    public static class PreAgentWeb {
        private final CommonBuilder builder;
        private d_2 agentWeb;

        PreAgentWeb(CommonBuilder builder) {
            this.builder = builder;
        }

        /** Builds the web view into its parent. */
        public PreAgentWeb b() {
            if (agentWeb == null) {
                agentWeb = new d_2(builder);
            }
            return this;
        }

        public d_2 go(String url) {
            b();
            agentWeb.loadUrl(url);
            return agentWeb;
        }
    }
}
