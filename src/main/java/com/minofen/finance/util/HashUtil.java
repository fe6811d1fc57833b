/*
 * Hashes a string with SHA-256 and writes the 32 digest bytes as hex.
 */
package com.minofen.finance.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * SHA-256 of the UTF-8 bytes of value, as 64 lowercase hex digits.
     */
    public static String hash(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest(value.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops sign extension: byte -1 would give ffffffff, and masked it gives ff.
            String hex = Integer.toHexString(b & 0xFF);
            // Pads one-digit values, so 0x0a gives 0a and every byte takes exactly two digits.
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
