/*
 * encode and decode are inverses for any text; for example, "ab" becomes "YWI=" and back. NO_WRAP
 * keeps the result on one line.
 */
package com.zenvono.pay.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Plain reversible encoding of the account names kept in the shared account store: Base64 of the
 * UTF-8 text. The key argument is not used, so every game reading the store decodes the same
 * names.
 */
public class Codec {

    public static String encode(String text, String key) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text, String key) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
