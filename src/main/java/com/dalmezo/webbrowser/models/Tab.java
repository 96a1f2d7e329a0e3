/*
 * Keeps an open tab's title and url as stored columns. The three-argument constructor also
 * attaches a thumbnail for the tab list, and the empty constructor leaves every field null.
 */
package com.dalmezo.webbrowser.models;

import android.graphics.Bitmap;

import org.litepal.crud.LitePalSupport;

/**
 * A stored browser tab. The thumbnail is only shown in the tab list and is never stored.
 */
public class Tab extends LitePalSupport {
    private String title;
    private String url;
    /**
     * No setter exists, so only the constructor sets it; transient also drops it from Java
     * serialization.
     */
    private transient Bitmap thumbnail;

    public Tab() {
    }

    public Tab(String title, String url, Bitmap thumbnail) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
