/*
 * Formats a double as price text through DecimalFormat, with either up to two optional decimals or
 * two fixed ones.
 */
package com.bravero.ymctoc.utility;

import java.text.DecimalFormat;

/**
 * Price text for topics: up to two decimals, trailing zeros dropped ("20.00" gives "20"), or
 * exactly two decimals when asked to.
 */
public class PriceUtils {

    public static String formatPrice(double price) {
        return formatPrice(price, false);
    }

    /**
     * twoDecimals true keeps two decimals ("0.00"); false drops trailing zeros ("#.##").
     */
    public static String formatPrice(double price, boolean twoDecimals) {
        // Both patterns round half-even, so 0.125 gives "0.12" and 0.375 gives "0.38". "#.##" also
        // turns 0.5 into ".5". The default locale's decimal sign is used.
        DecimalFormat format = new DecimalFormat(twoDecimals ? "0.00" : "#.##");
        return format.format(price);
    }
}
