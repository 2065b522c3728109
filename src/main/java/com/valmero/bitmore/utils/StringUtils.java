package com.valmero.bitmore.utils;

import java.util.regex.Pattern;

/**
 * Text checks for input and server fields.
 */
public class StringUtils {

    /**
     * Chinese licence plate after its province abbreviation (which the car screens pick apart):
     * issuing-office letter, then five characters (six for new-energy plates); letters are upper
     * case and I and O are not used.
     */
    private static final Pattern PLATE_NUMBER = Pattern.compile(
            "^[A-HJ-NP-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");

    /** A money amount: digits with at most two decimals. */
    private static final Pattern AMOUNT = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

    /**
     * @return true when the text holds something other than white space
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isEmpty(String str) {
        return !isNotEmpty(str);
    }

    public static boolean isPlateNumber(String plateNo) {
        return plateNo != null && PLATE_NUMBER.matcher(plateNo).matches();
    }

    /**
     * @return true for an amount above zero with at most two decimals, e.g. "20" or "12.5"
     */
    public static boolean isValidAmount(String amount) {
        return amount != null && AMOUNT.matcher(amount).matches() && Double.parseDouble(amount) > 0;
    }
}
