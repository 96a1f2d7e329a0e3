// Stand-in for the AgentWeb library's WebView (NestedScrollAgentWebView, the one for a
// CoordinatorLayout). The renderer is not rebuilt: loadUrl keeps Robolectric's WebView record
// (super.loadUrl), then fetches the document over HTTP on a worker thread, asking the web client's
// shouldInterceptRequest first for the page and for each src="..." resource (a returned response
// stands for that fetch). Back on the main thread the clients hear onPageStarted, onReceivedTitle
// (<title>, else the URL), onReceivedIcon (rel="icon" link, else /favicon.ico, when it decodes),
// onProgressChanged(100) and onPageFinished. A file (Content-Disposition attachment, or a type other
// than text and images) goes to the DownloadListener; a failure calls onReceivedError, the UI
// controller's onMainFrameError and shows the error layout. Scripts run nothing: a javascript: URL
// goes to evaluateJavascript, as in a real WebView (Robolectric keeps it as the last evaluated
// script). Back/forward/reload load their page. A long press reaches the OnLongClickListener while the
// view has a parent, as the real renderer hands it back (Robolectric's WebView provider drops it).
package com.just.agentweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NestedScrollAgentWebView extends WebView {
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ICON = Pattern.compile("<link[^>]*\\srel\\s*=\\s*\"[^\"]*icon\"[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HREF = Pattern.compile("\\shref\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> pages = new ArrayList<>();
    private int index = -1;
    private int loads;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    private DownloadListener downloadListener;
    private OnLongClickListener longClickListener;
    View errorView;
    AgentWebUIControllerImplBase controller;

    public NestedScrollAgentWebView(Context context) {
        super(context);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.client = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient chromeClient) {
        super.setWebChromeClient(chromeClient);
        this.chromeClient = chromeClient;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        super.setDownloadListener(listener);
        downloadListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        longClickListener = listener;
    }

    @Override
    public boolean performLongClick() {
        return getParent() != null && longClickListener != null && longClickListener.onLongClick(this);
    }

    @Override
    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        pages.subList(index + 1, pages.size()).clear();
        pages.add(url);
        index = pages.size() - 1;
        open(url);
    }

    @Override
    public boolean canGoBack() {
        return index > 0;
    }

    @Override
    public boolean canGoForward() {
        return index < pages.size() - 1;
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            open(pages.get(--index));
        }
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            open(pages.get(++index));
        }
    }

    @Override
    public void reload() {
        super.reload();
        if (index >= 0) {
            open(pages.get(index));
        }
    }

    @Override
    public void destroy() {
        loads++;
        super.destroy();
    }

    private void open(String url) {
        super.loadUrl(url);
        int load = ++loads;
        String agent = getSettings().getUserAgentString();
        new Thread(() -> fetch(load, url, agent)).start();
    }

    /** Runs on the worker thread; each outcome is posted to the main thread unless a newer load began. */
    private void fetch(int load, String url, String agent) {
        Runnable outcome;
        try {
            Reply page = get(url, true, agent);
            if (page.isFile()) {
                outcome = () -> download(url, agent, page);
            } else {
                String html = new String(page.body, StandardCharsets.UTF_8);
                // Only src attributes are fetched, so no stylesheets or files loaded by scripts,
                // and onLoadResource is never called, unlike in a real WebView.
                for (Matcher m = SRC.matcher(html); m.find(); ) {
                    try {
                        get(new URL(new URL(url), m.group(1)).toString(), false, agent);
                    } catch (IOException ignored) {
                        // a missing resource does not fail the page
                    }
                }
                Matcher t = TITLE.matcher(html);
                String title = t.find() ? t.group(1).trim() : url;
                Bitmap icon = fetchIcon(url, html, agent);
                outcome = () -> finish(url, title, icon);
            }
        } catch (IOException e) {
            outcome = () -> fail(url, e);
        }
        Runnable result = outcome;
        mainHandler.post(() -> {
            if (load == loads) {
                result.run();
            }
        });
    }

    private Bitmap fetchIcon(String url, String html, String agent) {
        try {
            Matcher link = ICON.matcher(html);
            Matcher href = link.find() ? HREF.matcher(link.group()) : null;
            String iconUrl = href != null && href.find() ? href.group(1) : "/favicon.ico";
            byte[] body = get(new URL(new URL(url), iconUrl).toString(), false, agent).body;
            return BitmapFactory.decodeByteArray(body, 0, body.length);
        } catch (IOException e) {
            return null;
        }
    }

    private Reply get(String url, boolean page, String agent) throws IOException {
        Reply reply = new Reply();
        WebResourceResponse own = client.shouldInterceptRequest(this, request(url, page));
        if (own != null) {
            // Only the client's mime type and data are used. The status code and headers the
            // response may carry, which a real WebView applies, are dropped.
            reply.type = own.getMimeType();
            reply.body = own.getData() == null ? new byte[0] : readAll(own.getData());
            return reply;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new MalformedURLException("unsupported scheme: " + url);
        }
        // HttpURLConnection follows redirects only within one scheme and without telling the web
        // client, so an http-to-https redirect arrives as a 3xx page. A real WebView follows both
        // kinds and reports the final URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Sends no cookies from the webkit CookieManager, which a real WebView attaches.
        connection.setRequestProperty("User-Agent", agent);
        try {
            int code = connection.getResponseCode();
            reply.type = connection.getContentType();
            reply.disposition = connection.getHeaderField("Content-Disposition");
            reply.length = connection.getContentLengthLong();
            if (page && reply.isFile()) {
                return reply;
            }
            // An error status still gives a finished page, and onReceivedHttpError is never
            // called. A real WebView calls it for responses of 400 and up.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            reply.body = in == null ? new byte[0] : readAll(in);
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void finish(String url, String title, Bitmap icon) {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // onPageStarted comes only now, right before onPageFinished and after the whole fetch. A
        // real WebView calls it as the load begins and reports progress in steps.
        client.onPageStarted(this, url, null);
        chromeClient.onReceivedTitle(this, title);
        if (icon != null) {
            chromeClient.onReceivedIcon(this, icon);
        }
        chromeClient.onProgressChanged(this, 100);
        client.onPageFinished(this, url);
    }

    private void fail(String url, IOException e) {
        // A TLS certificate failure lands here as ERROR_CONNECT, while a real WebView asks
        // onReceivedSslError instead.
        int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                : e instanceof SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT
                : e instanceof MalformedURLException ? WebViewClient.ERROR_UNSUPPORTED_SCHEME
                : WebViewClient.ERROR_CONNECT;
        String description = String.valueOf(e.getMessage());
        client.onPageStarted(this, url, null);
        // The default WebViewClient hands a main-frame error on to onReceivedError(view, code, description, url).
        client.onReceivedError(this, request(url, true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        });
        if (controller != null) {
            controller.onMainFrameError(this, code, description, url);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        client.onPageFinished(this, url);
    }

    private void download(String url, String agent, Reply reply) {
        // A file is not a page: it leaves the back/forward list.
        pages.remove(index--);
        if (index >= 0) {
            super.loadUrl(pages.get(index));
        }
        if (downloadListener != null) {
            String mimeType = reply.type == null ? null : reply.type.split(";")[0].trim();
            downloadListener.onDownloadStart(url, agent, reply.disposition, mimeType, reply.length);
        }
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** One response: the web client's own, or the server's. */
    private static class Reply {
        String type;
        String disposition;
        long length = -1;
        byte[] body = new byte[0];

        boolean isFile() {
            String t = type == null ? "" : type.toLowerCase();
            return disposition != null && disposition.toLowerCase().startsWith("attachment")
                    || !t.isEmpty() && !t.startsWith("text/") && !t.startsWith("image/");
        }
    }
}
