package com.talvetra.honeyapp.foundation.util.crypto;

import java.nio.charset.Charset;

/**
 * Pass-keyed body encoding of the IM protocol. Both operations are their own inverse, so the same
 * call encodes and decodes: crypt is an RC4 key stream over the UTF-8 bytes of the pass,
 * transform XORs the data with the pass bytes in turn. An empty pass leaves the data as it is.
 */
public class PassCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public byte[] crypt(byte[] data, char[] pass) throws CryptoException {
        if (data == null) {
            throw new CryptoException("no data");
        }
        byte[] key = keyOf(pass);
        byte[] out = data.clone();
        if (key.length == 0) {
            return out;
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < out.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] ^= (byte) s[(s[i] + s[j]) & 0xff];
        }
        return out;
    }

    public byte[] transform(byte[] data, char[] pass) throws CryptoException {
        if (data == null) {
            throw new CryptoException("no data");
        }
        byte[] key = keyOf(pass);
        byte[] out = data.clone();
        for (int n = 0; key.length > 0 && n < out.length; n++) {
            out[n] ^= key[n % key.length];
        }
        return out;
    }

    private static byte[] keyOf(char[] pass) {
        return pass == null ? new byte[0] : new String(pass).getBytes(UTF8);
    }
}
