// Stand-in for the AgentWeb library's chrome client: a plain android.webkit.WebChromeClient that
// callers extend.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
