/*
 * Decides whether a URL should be blocked, using host strings loaded from the hosts.txt asset.
 * preloadHosts fills the set on a background thread, so isBlocked checks only what has been read
 * so far. A URL is blocked when its host, a parent domain of that host, or its last path segment
 * is in the set. createEmptyResponse gives an empty text body for answering such a request.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HostBlocker {
    private static final Set<String> blockedHosts;

    static {
        // The set is synchronized because the loading thread adds entries while other threads may
        // be checking them.
        blockedHosts = Collections.synchronizedSet(new HashSet<>());
    }

    public static WebResourceResponse createEmptyResponse() {
        return new WebResourceResponse(
                "text/plain",
                "utf-8",
                new ByteArrayInputStream("".getBytes()));
    }

    public static String getHost(String stringUrl) throws MalformedURLException {
        URL url = new URL(stringUrl);
        return url.getHost();
    }

    public static void preloadHosts(Context ctx) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... unu) {
                try {
                    loadHostsFromAssets(ctx);
                } catch (IOException ignored) {
                }
                return null;
            }
        };
        task.execute();
    }

    public static boolean isBlocked(String url) {
        // 判斷: 廣告黑名單
        try {
            // A URL that java.net.URL cannot parse, such as one with an unknown scheme, counts as
            // not blocked.
            return matchesBlockedDomain(getHost(url)) || blockedHosts.contains(Uri.parse(url).getLastPathSegment());
        } catch (MalformedURLException unused) {
            return false;
        }
    }

    /**
     * 注釋號: 判斷主機或其上層網域是否在黑名單中
     * @param host 主機
     * @return 是否封鎖
     */
    private static boolean matchesBlockedDomain(String host) {



        if (!TextUtils.isEmpty(host)) {
            // Each call drops the label before the first dot: for a.b.com it checks a.b.com, then
            // b.com, then stops at com, which has no dot and is never looked up.
            int dotIndex = host.indexOf(".");
            if (dotIndex >= 0) {
                if (blockedHosts.contains(host)) {
                    return true;
                }
                if (dotIndex + 1 < host.length()) {
                    return matchesBlockedDomain(host.substring(dotIndex + 1));
                }
            }
        }
        return false;
    }

    public static void loadHostsFromAssets(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        InputStream openInputStream = assets.open("hosts.txt");
        InputStreamReader inputStreamReader = new InputStreamReader(openInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            // Lines are added exactly as read, with no trimming or filtering.
            blockedHosts.add(readLine);
        }
        bufferedReader.close();
        inputStreamReader.close();
        openInputStream.close();
    }
}
