// Stand-in for the AgentWeb web-view wrapper library: its builder puts a NestedScrollAgentWebView
// into the given parent, applies the settings, sets the chrome and web clients, keeps the error
// layout and the UI controller, and loads URLs. The wrapper itself is its URL loader
// (getUrlLoader()), web creator (getWebCreator()) and lifecycle (getWebLifeCycle()).
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    private final NestedScrollAgentWebView webView;
    private final IAgentWebSettings settings;

    AgentWeb(CommonBuilder builder) {
        ViewGroup parent = builder.target.parent;
        webView = builder.webView != null ? builder.webView : new NestedScrollAgentWebView(parent.getContext());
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

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder();
    }

    /**
     * Returns this wrapper itself, while AgentWeb returns separate loader, creator and lifecycle
     * objects.
     */
    public AgentWeb getUrlLoader() {
        return this;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings;
    }

    /** Loads a URL, applying the settings (current preferences) first. */
    public void loadUrl(String url) {
        // AgentWeb applies its settings once, when the view is built. Repeating it here lets
        // preference changes reach the next load.
        settings.toSetting(webView);
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void onResume() {
        // Resumes only this view. AgentWeb's lifecycle also calls resumeTimers.
        webView.onResume();
    }

    public void onDestroy() {
        // Only destroys the web view and leaves it in its frame. AgentWeb's lifecycle also stops
        // loading and removes the view from its parent first.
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

        /** Default progress indicator (none is drawn here). */
        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(this);
        }
    }

    public static class CommonBuilder {
        final AgentBuilder target;
        IAgentWebSettings settings;
        NestedScrollAgentWebView webView;
        WebChromeClient chromeClient;
        WebViewClient webClient;
        int errorLayout;
        int errorClickId = -1;
        AgentWebUIControllerImplBase controller;

        CommonBuilder(AgentBuilder target) {
            this.target = target;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public CommonBuilder setWebView(NestedScrollAgentWebView webView) {
            this.webView = webView;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webClient) {
            this.webClient = webClient;
            return this;
        }

        /** Pages here run no script, so none asks for a permission. */
        public CommonBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        /** No JavaScript interfaces are added, so there is nothing to check. */
        public CommonBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        /** Error layout; clickId -1 makes the whole layout reload the page. */
        public CommonBuilder setMainFrameErrorView(int layout, int clickId) {
            errorLayout = layout;
            errorClickId = clickId;
            return this;
        }

        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            this.controller = controller;
            return this;
        }

        /** Other-app links are left to the web client's shouldOverrideUrlLoading. */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final CommonBuilder builder;
        private AgentWeb agentWeb;

        PreAgentWeb(CommonBuilder builder) {
            this.builder = builder;
        }

        /** Builds the web view into its parent. */
        public PreAgentWeb ready() {
            if (agentWeb == null) {
                agentWeb = new AgentWeb(builder);
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.loadUrl(url);
            return agentWeb;
        }
    }

    public enum SecurityType { STRICT_CHECK }
}
