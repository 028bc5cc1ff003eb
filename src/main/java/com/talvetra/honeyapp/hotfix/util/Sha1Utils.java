/*
 * Computes a file's SHA-1 by streaming its bytes through a MessageDigest in 8 KB chunks, then
 * formats the 20-byte digest as 40 lower-case hex characters.
 */
package com.talvetra.honeyapp.hotfix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {
    /** Lower-case hex SHA-1 of the file's bytes; "" when the file cannot be read. */
    public static String getFileSha1(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            // read may fill fewer than 8192 bytes, so only the n bytes it reports are fed to the
            // digest.
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" rather than a
                // sign-extended value, and %02x pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
