/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16 digest bytes as 32 lower-case hex
 * digits.
 */
package com.mobile.voip.sdk.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as lower-case hex, used to sign report posts.
 */
public class MD5 {
    public static String getMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0 to 255, so each prints as exactly
                // two digits; byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The empty string is the result when the MD5 algorithm is unavailable.
            return "";
        }
    }
}
