// Stand-in for the HTTP request (OkHttp's Request), handed on to okhttp3: builder a_2 with
// g(url), b() HEAD and a() build.
package e;

import okhttp3.Request;

public class y {
    final Request request;

    y(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 g(String url) {
            builder.url(url);
            return this;
        }

        public a_2 b() {
            builder.head();
            return this;
        }

        public y a() {
            return new y(builder.build());
        }
    }
}
