/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters, or null
 * if the digest cannot be computed.
 */
package com.talvetra.momo.sdk.utils;

import java.security.MessageDigest;

public final class Md5Util {
    public static final String md5Hex(byte[] data) {
        final char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            final byte[] digest = md5.digest();
            int len = digest.length;
            char[] stra = new char[len * 2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte ch = digest[i];
                // Each byte becomes two characters, high nibble first. The mask after the unsigned
                // shift drops the sign-extended bits, so byte 0xA5 (-91) yields 'a' then '5'.
                stra[k++] = hexChar[(ch >>> 4) & 0xf];
                stra[k++] = hexChar[ch & 0xf];
            }
            return new String(stra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
