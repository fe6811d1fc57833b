/*
 * Parses both strings as BigDecimal and returns the exact result in plain notation, without an
 * exponent; a string that cannot be parsed throws NumberFormatException.
 */
package com.bravero.ymctoc.utility;

import java.math.BigDecimal;

/**
 * Exact arithmetic on decimal strings, for money and counts that must not pick up binary
 * rounding errors.
 */
public class DecimalUtil {

    public static String add(String v1, String v2) {
        return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
    }

    public static String multiply(String v1, String v2) {
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
    }
}
