/*
 * Hashes text to an MD5 hex string through a single static helper.
 */
package com.solretix.color.number.coloring.games.ids;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits; "" for a null or empty string.
     */
    @NonNull
    static String md5FromString(String text) {
        if (TextUtils.isEmpty(text))
            return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x on a byte always gives two digits, negatives included: -1 becomes "ff" and 10
            // becomes "0a".
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
