/*
 * Immutable pair of a search engine's display name and its icon resource.
 */
package com.dalmezo.webbrowser.models;

/**
 * A search engine choice: its name and its icon's drawable resource id.
 */
public class SearchEngineItem {
    private final String title;
    private final int icon;

    public SearchEngineItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
