package com.talvetra.honeyapp.foundation.util;

/**
 * The cache file name of a url: the MD5 hex of the url.
 */
public class UrlHashUtils {

    public static String hash(String url) {
        return StringUtils.hash(url);
    }
}
