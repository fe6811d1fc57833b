/*
 * Splits the query part of a URL into a name-to-value map. It drops everything up to the first '?'
 * and from the first '#', splits on '&', and URL-decodes each name and value as UTF-8. Repeated
 * names are folded into growing String arrays.
 */
package com.bravero.ymctoc.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class URLUtil {

    /**
     * The query parameters of a url, decoded: a name given once maps to its String value, a name
     * given several times to a String[] of its values in order.
     */
    public static HashMap<String, Object> parse(String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        // Only the first '?' starts the query; any later '?' stays in the values.
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        // String.split drops trailing empty pieces, and empty pieces between "&&" are skipped just
        // below.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            // A name without '=' maps to "". Example: "?a=1&a=2&a=3&b" gives a→{"1","2","3"} and
            // b→"".
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            Object old = params.get(name);
            if (old == null) {
                params.put(name, value);
            } else if (old instanceof String) {
                params.put(name, new String[]{(String) old, value});
            } else {
                String[] oldValues = (String[]) old;
                String[] values = new String[oldValues.length + 1];
                System.arraycopy(oldValues, 0, values, 0, oldValues.length);
                values[oldValues.length] = value;
                params.put(name, values);
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
