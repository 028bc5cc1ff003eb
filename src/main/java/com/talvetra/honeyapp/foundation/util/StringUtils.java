package com.talvetra.honeyapp.foundation.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers: emptiness, joining and splitting, and the MD5 hashes that keys, file names and
 * passwords are made from.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** Whether {@code text} holds {@code part}; false when either is null. */
    public static boolean contains(String part, String text) {
        return part != null && text != null && text.contains(part);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whether the whole of {@code text} matches the regular expression {@code regex}. */
    public static boolean matches(String regex, String text) {
        return regex != null && text != null && text.matches(regex);
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static String join(Iterable<?> items, String separator) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return join(list.toArray(), separator);
    }

    /** Splits at each occurrence of the literal separator; empty text gives an empty array. */
    public static String[] split(String text, String separator) {
        if (isEmpty(text)) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    /** MD5 of the UTF-8 bytes of a text, as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(String text) {
        return hash(text);
    }

    public static String digest(String text) {
        return hash(text);
    }

    /** The form in which a password is sent to the server: its MD5 hex, never the plain text. */
    public static String encodePassword(String password) {
        return hash(password);
    }
}
