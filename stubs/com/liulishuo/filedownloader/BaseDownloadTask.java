// Stand-in for the file download engine's task (FileDownloader's BaseDownloadTask): start() runs
// it on a worker thread and returns its id (the same for the same URL and path, so a paused task
// started again resumes with a Range request).
package com.liulishuo.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class BaseDownloadTask {
    private final String url;
    private String path;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private FileDownloadListener listener;
    private volatile int soFar;
    private volatile int total;
    private volatile boolean stopped;
    private volatile boolean forgotten;
    private volatile Call call;

    public BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int getId() {
        // The id is the String hash of url, a newline and path; FileDownloader derives its ids
        // from an MD5 of url and path, so the numbers differ.
        return (url + "\n" + path).hashCode();
    }

    public int getSmallFileSoFarBytes() {
        return soFar;
    }

    public int getSmallFileTotalBytes() {
        return total;
    }

    public int start() {
        final FileDownloader engine = FileDownloader.getImpl();
        final int id = getId();
        // A task with this id already running makes start() only return the id, with no warn to
        // the new listener as FileDownloader gives.
        if (engine.running.putIfAbsent(id, this) != null) {
            return id;
        }
        File file = new File(path);
        final boolean resume = engine.paused.remove(id) && file.exists();
        soFar = resume ? (int) file.length() : 0;
        final int start = soFar;
        report(() -> listener.pending(this, start, 0));
        // Every start gets its own new thread with no limit on how many run at once, unlike
        // FileDownloader's small pool of download threads.
        new Thread(() -> run(engine, id, resume), "download-" + id).start();
        return id;
    }

    void pause(boolean forget) {
        forgotten = forget;
        stopped = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void run(FileDownloader engine, int id, boolean resume) {
        File file = new File(path);
        Throwable error = null;
        int n = 0;
        try {
            Request.Builder request = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (resume) {
                request.header("Range", "bytes=" + soFar + "-");
            }
            call = engine.creator.open(request.build());
            if (stopped) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                int code = response.code();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final boolean append = resume && code == 206;
                if (!append) {
                    soFar = 0;
                }
                long length = response.body().contentLength();
                total = length < 0 ? 0 : (int) (soFar + length);
                final String etag = response.header("ETag");
                final int connectedAt = soFar, connectedTotal = total;
                report(() -> listener.connected(this, etag, append, connectedAt, connectedTotal));
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                // Bytes go straight into the target file; FileDownloader writes to a temporary
                // file beside it and renames it when done.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    long lastReport = 0;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        long now = System.nanoTime() / 1000000;
                        if (lastReport == 0 || now - lastReport >= 100) {
                            lastReport = now;
                            final int s = soFar, t = total;
                            report(() -> listener.progress(this, s, t));
                        }
                    }
                }
                if (n == -1 && total <= 0) {
                    total = soFar;
                }
            }
        } catch (Exception e) {
            error = e;
        }
        call = null;
        engine.running.remove(id, this);
        final int s = soFar, t = total;
        if (forgotten) {
            file.delete();
        } else if (error == null && n == -1) {
            report(() -> listener.completed(this));
        } else if (stopped) {
            engine.paused.add(id);
            report(() -> listener.paused(this, s, t));
        } else {
            final Throwable cause = error;
            report(() -> listener.error(this, cause));
        }
    }

    private void report(Runnable callback) {
        if (listener != null) {
            FileDownloader.getImpl().post(callback);
        }
    }
}
