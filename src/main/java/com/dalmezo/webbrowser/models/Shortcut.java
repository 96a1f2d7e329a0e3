/*
 * Keeps a home page shortcut's title, url, icon bytes and creation time as stored columns, while
 * addBtn flags the trailing placeholder that offers to add a shortcut.
 */
package com.dalmezo.webbrowser.models;

import java.util.Date;

import org.litepal.crud.LitePalSupport;

/**
 * A home page shortcut with its icon as image bytes. Serializable (through the entity base) so it
 * can be passed in a Bundle for editing. addBtn marks the trailing "add" entry, which is never
 * stored.
 */
public class Shortcut extends LitePalSupport {
    private String title;
    private String url;
    /**
     * getIcon hands back this same array, so changing the returned bytes changes the entity.
     */
    private byte[] icon;
    private Date createdAt;
    private transient boolean addBtn;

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

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getAddBtn() {
        return addBtn;
    }

    public void setAddBtn(boolean addBtn) {
        this.addBtn = addBtn;
    }
}
