/*
 * Immutable event that BookmarkAdapter posts after each checkbox toggle, holding the total count
 * of checked items.
 */
package com.dalmezo.webbrowser.models;

/**
 * EventBus message carrying how many list items are selected.
 */
public class CheckItemMessage {
    private final int number;

    public CheckItemMessage(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
