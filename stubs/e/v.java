// Stand-in for the HTTP client (OkHttp's OkHttpClient), handed on to okhttp3: builder b_2 with
// b(followRedirects) and a() build; w(request) makes a call.
package e;

import okhttp3.OkHttpClient;

public class v {
    private final OkHttpClient client;

    v(OkHttpClient client) {
        this.client = client;
    }

    public e_2 w(y request) {
        return new e_2(client.newCall(request.request));
    }

    public static class b_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public b_2 b(boolean followRedirects) {
            builder.followRedirects(followRedirects);
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
