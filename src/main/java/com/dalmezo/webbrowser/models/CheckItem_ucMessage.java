package com.dalmezo.webbrowser.models;

/**
 * EventBus message carrying how many list items are selected.
 */
public class CheckItem_ucMessage {
    private final int number;

    public CheckItem_ucMessage(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
