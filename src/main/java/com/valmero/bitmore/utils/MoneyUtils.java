package com.valmero.bitmore.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts for display.
 */
public class MoneyUtils {

    /**
     * @return the amount with two decimals, rounded half up, e.g. 12.5 gives "12.50"; null gives
     * "0.00"
     */
    public static String format(BigDecimal amount) {
        if (amount == null) {
            return "0.00";
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
