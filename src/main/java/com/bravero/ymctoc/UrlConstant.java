/*
 * Holds the single base address for the mobile API, without a trailing slash.
 */
package com.bravero.ymctoc;

public class UrlConstant {
    public static final String URL = "https://mobileapi.shop.example";
}
