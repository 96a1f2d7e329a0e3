// Stand-in for the AgentWeb library's default web client; only its "open other apps" choice is named.
package com.just.agentweb;

public class s {
    public enum d_2 { ASK }
}
