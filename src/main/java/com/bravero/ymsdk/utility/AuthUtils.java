/*
 * Adds an MD5 "sign" field to request fields. The signature covers the fields in sorted key order
 * plus the secret, so the receiver can rebuild it from the same fields.
 */
package com.bravero.ymsdk.utility;

import com.bravero.ymsdk.net.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class AuthUtils {

    public static final String SIGN = "sign";

    /**
     * Signs the fields: "sign" is the MD5 (hex) of every other field as key=value, sorted by key
     * and joined with '&amp;', followed by the app secret.
     */
    public static void addMd5Sign(RequestParams params) {
        // Dropping any old sign first puts the new one last in the LinkedHashMap, so it is sent as
        // the last field of the body.
        params.put(SIGN, (String) null);
        params.put(SIGN, md5Sign(params.getParams()));
    }

    public static String md5Sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys in String order, by char code: fields b=2 and a=1 give "a=1&b=2" and
        // then the secret.
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (SIGN.equals(field.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            // Raw values, not URL-encoded, so the signed text can differ from the bytes sent.
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        text.append(ThirdConstant.AppSecret);
        return md5(text.toString());
    }

    /** The MD5 of the UTF-8 bytes of the text, as 32 lowercase hex digits. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x formats a Byte by its unsigned value, so -1 prints as "ff" and 10 as "0a",
                // two digits each.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
