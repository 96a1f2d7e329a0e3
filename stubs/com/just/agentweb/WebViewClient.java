// Stand-in for the AgentWeb library's web client: a plain android.webkit.WebViewClient that callers
// extend.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
