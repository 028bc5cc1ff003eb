package com.talvetra.honeyapp.foundation.util;

/**
 * The digest sent for session ids and shared secrets: MD5 as 32 lower-case hex digits.
 */
public class DigestUtil {

    public static String digest(String text) {
        return StringUtils.hash(text);
    }
}
