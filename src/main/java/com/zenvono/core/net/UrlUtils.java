/*
 * Wraps URLEncoder's form encoding, so "a b&c" in UTF-8 becomes "a+b%26c".
 */
package com.zenvono.core.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** URL-encodes value in the given charset (form encoding: a space becomes "+"). */
    public static String encode(String value, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }
}
