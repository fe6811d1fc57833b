/*
 * Checks whether a URL answers with an HTTP 2xx or 3xx status, treating file: URLs as reachable
 * without a request.
 */
package com.minofen.finance.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {
    public static boolean isUrlReachable(String uri) {
        // uri must be non-null, because this check runs outside the try.
        if(uri.startsWith("file:")) {
            return true;
        }
        try {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Both timeouts are 300 * 1000 ms, five minutes each, so the call can block that long.
            connection.setConnectTimeout(300 * 1000);
            connection.setReadTimeout(300 * 1000);
            connection.connect();
            String code = String.valueOf(connection.getResponseCode());
            String message = connection.getResponseMessage();
            System.out.println("getResponseCode code =" + code);
            System.out.println("getResponseMessage message =" + message);
            // Compares the first digit of the code as text, so 200 through 399 count as reachable.
            if (code.startsWith("2") || code.startsWith("3")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return false;
    }
}
