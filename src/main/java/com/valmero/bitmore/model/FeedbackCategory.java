package com.valmero.bitmore.model;

/**
 * One feedback category ("v_shop/users/feedback-category"); value is sent back as the type.
 */
public class FeedbackCategory {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
