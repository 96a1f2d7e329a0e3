// Stand-in for the AgentWeb library under its short names: d_2 is AgentWeb (the code is in
// AgentWeb.java); u(fragment) starts a builder, c_2 is its common builder, f_2 the prepared web
// (a(url) = go(url)), g_2 the security check type.
package com.just.agentweb;

import androidx.fragment.app.Fragment;

public class d_2 extends AgentWeb {

    d_2(CommonBuilder builder) {
        super(builder);
    }

    public static AgentBuilder u(Fragment fragment) {
        return new AgentBuilder();
    }

    public static class c_2 extends CommonBuilder {
        c_2(AgentBuilder target) {
            super(target);
        }
    }

    public static class f_2 extends PreAgentWeb {
        f_2(CommonBuilder builder) {
            super(builder);
        }

        public d_2 a(String url) {
            return go(url);
        }
    }

    public enum g_2 { STRICT_CHECK }
}
