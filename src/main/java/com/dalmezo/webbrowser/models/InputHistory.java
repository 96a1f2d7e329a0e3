/*
 * Records one address-bar entry as title, url and createdAt; AddressBarTest saves three entries at
 * 1000, 2000 and 3000 ms and expects them listed as 3000, 2000, 1000.
 */
package com.dalmezo.webbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A site typed or opened from the address bar, listed newest first.
 */
public class InputHistory extends LitePalSupport {
    private String title;
    private String url;
    private Date createdAt;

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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
