package com.valmero.bitmore.model;

/**
 * A category title of the parking bay lists, shown in the menu and as a section row.
 */
public class SpotCategory {

    private String protypename;

    public String getProtypename() {
        return protypename;
    }

    public void setProtypename(String protypename) {
        this.protypename = protypename;
    }
}
