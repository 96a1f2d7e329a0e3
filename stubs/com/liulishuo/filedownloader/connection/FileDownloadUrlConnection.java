// Stand-in for the file download engine's connection (FileDownloader's FileDownloadUrlConnection),
// handed on to okhttp3: Configuration holds the connect and read timeouts, Creator makes calls with
// them.
package com.liulishuo.filedownloader.connection;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileDownloadUrlConnection {

    /** Connection settings. */
    public static class Configuration {
        int connectTimeout;
        int readTimeout;

        public void connectTimeout(int millis) {
            connectTimeout = millis;
        }

        public void readTimeout(int millis) {
            readTimeout = millis;
        }
    }

    /** Connection creator. */
    public static class Creator {
        private final OkHttpClient client;

        public Creator(Configuration config) {
            // Calls go through OkHttp rather than FileDownloader's own HttpURLConnection
            // connection.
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
