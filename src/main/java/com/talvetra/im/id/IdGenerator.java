/*
 * Builds ids from a random seven-character prefix, a dash and a counter, for example "Qd4k9aZ-0"
 * and then "Qd4k9aZ-1".
 */
package com.talvetra.im.id;

import java.util.Random;

/**
 * 简单id生成器<br>
 */
public abstract class IdGenerator {

    private static Random random = new Random();

    /**
     * 72 characters with the digits listed twice, so each digit is twice as likely as each letter.
     */
    private static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Declared after random and alphabet because static initializers run in order and randomString
     * needs both.
     */
    private static String prefix = randomString(7) + "-";

    private static long counter = 0;

    public static synchronized String nextId() {
        return prefix + Long.toString(counter++);
    }

    /**
     * Returns null when len is below 1.
     */
    public static String randomString(int len) {
        String text = null;
        if (len < 1) {
            return text;
        }

        char[] randBuffer = new char[len];
        for (int i = 0; i < randBuffer.length; ++i) {
            randBuffer[i] = alphabet[random.nextInt(alphabet.length)];
        }

        return new String(randBuffer);
    }
}
