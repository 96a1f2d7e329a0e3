// Stand-in for the file download engine's listener (FileDownloader's FileDownloadListener): every
// call arrives on the main thread. blockComplete, retry and warn are hooks this engine does not
// report.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    public void blockComplete(BaseDownloadTask task) {
    }

    public abstract void completed(BaseDownloadTask task);

    public abstract void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    public abstract void error(BaseDownloadTask task, Throwable cause);

    public abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    public abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    public abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    public void retry(BaseDownloadTask task, Throwable cause, int retryingTimes, int soFarBytes) {
    }

    public void warn(BaseDownloadTask task) {
    }
}
