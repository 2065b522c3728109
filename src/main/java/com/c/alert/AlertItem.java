package com.c.alert;

/**
 * One row of the BOTTOM action sheet.
 */
public class AlertItem {
    String text;
    int style;

    public AlertItem(String text, int style) {
        this.text = text;
        this.style = style;
    }
}
