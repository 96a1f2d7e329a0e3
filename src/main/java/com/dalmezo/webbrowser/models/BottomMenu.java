/*
 * Immutable pair of a grid cell's label and its icon resource, which BottomMenuAdapter.getView
 * reads.
 */
package com.dalmezo.webbrowser.models;

/**
 * One entry of the bottom menu grid: its label and its icon's drawable resource id.
 */
public class BottomMenu {
    private final String text;
    private final int icon;

    public BottomMenu(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
