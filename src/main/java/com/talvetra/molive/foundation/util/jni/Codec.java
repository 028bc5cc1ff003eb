package com.talvetra.molive.foundation.util.jni;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Key exchange and encodings used by the IM and the session store: generate/secret are a
 * Diffie-Hellman exchange on 128-bit keys, c/b encode a stored string as Base64 and back.
 */
public class Codec {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 2^128 - 159, a prime; generator 5 */
    private static final BigInteger P = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.valueOf(159));
    private static final BigInteger G = BigInteger.valueOf(5);
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Fills priv with a random private key and pub with its public key, both as unsigned
     * big-endian numbers of the arrays' length.
     */
    public static boolean generate(byte[] pub, byte[] priv) {
        if (pub == null || priv == null || priv.length < 2) {
            return false;
        }
        BigInteger x = new BigInteger(126, RANDOM).add(BigInteger.valueOf(2));
        return put(x, priv, 0, priv.length) && put(G.modPow(x, P), pub, 0, pub.length);
    }

    /**
     * Writes the secret shared by the peer's public key and our private key into out from
     * offset on, and returns the number of bytes written; 0 when the peer key is missing.
     */
    public static int secret(byte[] peer, byte[] priv, byte[] out, int offset) {
        if (peer == null || peer.length == 0 || priv == null || out == null || offset >= out.length) {
            return 0;
        }
        BigInteger y = new BigInteger(1, peer);
        if (y.signum() == 0 || y.compareTo(P) >= 0) {
            return 0;
        }
        BigInteger s = y.modPow(new BigInteger(1, priv), P);
        return put(s, out, offset, out.length - offset) ? out.length - offset : 0;
    }

    /** Encodes a string for storage. */
    public static String c(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Decodes a string encoded by c; "" for no value. */
    public static String b(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
    }

    /** Writes n unsigned, right-aligned, into length bytes of out at offset. */
    private static boolean put(BigInteger n, byte[] out, int offset, int length) {
        byte[] raw = n.toByteArray();
        int start = 0;
        while (start < raw.length - 1 && raw[start] == 0) {
            start++;
        }
        int size = raw.length - start;
        if (size > length) {
            return false;
        }
        java.util.Arrays.fill(out, offset, offset + length, (byte) 0);
        System.arraycopy(raw, start, out, offset + length - size, size);
        return true;
    }
}
