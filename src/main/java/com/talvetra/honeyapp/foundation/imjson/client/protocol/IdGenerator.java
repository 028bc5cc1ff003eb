/*
 * Produces ids made of seven random characters, a dash and a counter, e.g. "a7Bz03q-0" then
 * "a7Bz03q-1"; the prefix is fixed once per class load.
 */
package com.talvetra.honeyapp.foundation.imjson.client.protocol;

import java.util.Random;

/**
 * id生成器
 */
public abstract class IdGenerator {

    private static Random random = new Random();
    private static char[] alphabet;
    static {
        // Digits appear twice in this alphabet, so each digit is drawn with probability 2/72 and
        // each letter with 1/72.
        alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }
    private static String prefix;
    static {
        prefix = randomString(7) + "-";
    }

    private static long counter = 0;

    /**
     * Synchronized so two threads never read the same counter value.
     */
    public static synchronized String nextId() {
        return prefix + Long.toString(counter++);
    }

    /**
     * 生成制定字符串长度的随机字符串
     *
     * @param length 字符串长度
     * @return 随机字符串
     */
    public static String randomString(int length) {
        if (length < 1) {
            // A zero or negative length gives null, not an empty string.
            return null;
        }

        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = alphabet[random.nextInt(alphabet.length)];
        }

        return new String(randBuffer);
    }
}
