// Stand-in for the AgentWeb library's chrome client: a plain WebChromeClient that callers extend.
package com.just.agentweb;

import android.webkit.WebChromeClient;

public class c1 extends WebChromeClient {
}
