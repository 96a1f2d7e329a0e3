/*
 * Immutable option for ListDialogFragment: the title fills a list row, the value is what gets
 * saved to preferences, and checked marks the row that is chosen when the dialog opens.
 */
package com.dalmezo.webbrowser.models;

/**
 * One choice of a settings list: the title shown, the value stored, and whether it is chosen.
 */
public class CheckItem {
    private final String title;
    private final String value;
    private final boolean checked;

    public CheckItem(String title, String value, boolean checked) {
        this.title = title;
        this.value = value;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }
}
