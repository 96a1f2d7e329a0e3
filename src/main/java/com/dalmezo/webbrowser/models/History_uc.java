/*
 * Records one history entry with title, url and visit time, plus two list-only flags, matching
 * Bookmark field for field. The stored columns are the first three; the flags serve day header
 * rows and selections.
 */
package com.dalmezo.webbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A visited page. itemTitle marks a day header row built for the list and checked a selection;
 * neither is stored.
 */
public class History_uc extends LitePalSupport {
    private String title;
    private String url;
    private Date createdAt;
    /**
     * Transient fields are also skipped by Java serialization, so a copy made that way has both
     * flags false.
     */
    private transient boolean itemTitle;
    private transient boolean checked;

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

    public boolean isItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(boolean itemTitle) {
        this.itemTitle = itemTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
