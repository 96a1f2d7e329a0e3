// Stand-in for the AgentWeb library's default web client; only its "open other apps" choice is named.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { ASK }
}
