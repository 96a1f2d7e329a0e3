// Stand-in for the file download engine's connection (FileDownloader's url connection), handed
// on to okhttp3: a_2 holds the connect (d) and read (e) timeouts, b_2 makes calls with them.
package c.c.a.b0;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class c_2 {

    /** Connection settings. */
    public static class a_2 {
        int connectTimeout;
        int readTimeout;

        public void d(int millis) {
            connectTimeout = millis;
        }

        public void e(int millis) {
            readTimeout = millis;
        }
    }

    /** Connection creator. */
    public static class b_2 {
        private final OkHttpClient client;

        public b_2(a_2 config) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }

        public Call open(Request request) {
            return client.newCall(request);
        }
    }
}
