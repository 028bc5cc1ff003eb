package com.talvetra.honeyapp.hotfix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignatureUtils {
    /**
     * Checks an RSA (SHA1withRSA) signature, given in Base64, over the content's bytes in the given
     * charset, with an X.509 public key given in Base64.
     */
    public static boolean verify(String content, String sign, String publicKey, String charset) throws Exception {
        if (content == null || sign == null || publicKey == null) {
            return false;
        }
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        signature.update(content.getBytes(charset));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
