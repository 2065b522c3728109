/*
 * Carries one text string, set at construction and replaceable through setText, with no null or
 * empty check.
 */
package com.valmero.bitmore.model.event;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
