/*
 * Stand-in for the WeChat open SDK's constants (com.tencent.mm.opensdk.constants.ConstantsAPI),
 * which no registry here serves.
 */
package com.tencent.mm.opensdk.constants;

/**
 * Request and response types.
 */
public final class ConstantsAPI {

    /** Type of a payment request and its response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
