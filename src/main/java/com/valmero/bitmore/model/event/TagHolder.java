/*
 * Carries one tag string, set at construction and replaceable through setTag; null is stored as
 * given.
 */
package com.valmero.bitmore.model.event;

public class TagHolder {

    private String tag;

    public TagHolder(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
