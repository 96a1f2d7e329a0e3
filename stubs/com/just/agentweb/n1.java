// Stand-in for the AgentWeb library's web client: a plain WebViewClient that callers extend.
package com.just.agentweb;

import android.webkit.WebViewClient;

public class n1 extends WebViewClient {
}
