/*
 * Records one download: its url, MIME type, file name, total and saved sizes, a numeric status, a
 * type string, its date and its task id. There are only plain getters and setters and nothing is
 * computed here, so callers work out progress, e.g. savedSize 512 of fileSize 2048 is a quarter
 * done.
 */
package com.dalmezo.webbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A download and its progress. Status: -1 new, 0 pending, 1 downloading, 2 finished, 3 paused,
 * 4 failed. taskId is the download engine's id; checked is a list selection, not stored.
 */
public class DownloadFile extends LitePalSupport {
    private String url;
    private String mimeType;
    private String fileName;
    /**
     * Both sizes are long, so values past the int range fit.
     */
    private long fileSize;
    private long savedSize;
    /**
     * One of the codes listed in the class comment; nothing here checks that the value is in
     * range.
     */
    private int status;
    private String fileType;
    private Date downloadDate;
    private int taskId;
    /**
     * Being transient also keeps it out of Java serialization, so a copy made that way starts
     * unchecked.
     */
    private transient boolean checked;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSavedSize() {
        return savedSize;
    }

    public void setSavedSize(long savedSize) {
        this.savedSize = savedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
