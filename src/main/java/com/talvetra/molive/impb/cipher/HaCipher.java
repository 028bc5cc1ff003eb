/*
 * Singleton provider that keys PassCipher with secrets from its AuthKeyExchange. The token is used
 * for encrypt and verify, the shared secret for decrypt, sign and the Sauth calls, and a fixed
 * passphrase for generateKey. Calls to getInstance() inside the methods resolve to this same
 * instance, so they read the current keyHolder field. reset swaps in a new key holder and cipher,
 * so objects obtained earlier from getKeyHolder are no longer the ones used here.
 */
package com.talvetra.molive.impb.cipher;

import com.talvetra.honeyapp.foundation.util.crypto.CryptoException;
import com.talvetra.honeyapp.foundation.util.crypto.PassCipher;
import com.talvetra.im.security.SecurityProvider;
import com.talvetra.molive.im.sauthv2.AuthKeyExchange;

public class HaCipher implements SecurityProvider {

    private static HaCipher instance = new HaCipher();

    public static HaCipher getInstance() {
        return instance;
    }

    private HaCipher() {
    }



    private AuthKeyExchange keyHolder = new AuthKeyExchange();

    public AuthKeyExchange getKeyHolder() {
        return this.keyHolder;
    }



    PassCipher cipher = new PassCipher();

    @Override
    public byte[] generateKey() throws CryptoException {
        // The generated key is the local public key encrypted with a fixed passphrase; getBytes
        // uses the platform default charset.
        String hPublicKey = getInstance().getKeyHolder().getLocalPublicKey();
        String pass = "PASS_KEY_PLACEHOLDER";
        return cipher.crypt(hPublicKey.getBytes(), pass.toCharArray());
    }

    @Override
    public byte[] encrypt(byte[] data) throws CryptoException {
        // encrypt keys on the token while decrypt keys on the shared secret; if the key holder
        // returns null, toCharArray throws NullPointerException.
        String pass = getInstance().getKeyHolder().getToken();
        return cipher.crypt(data, pass.toCharArray());
    }

    @Override
    public byte[] decrypt(byte[] data) throws CryptoException {
        String pass = getInstance().getKeyHolder().getSharedSecret();
        return cipher.crypt(data, pass.toCharArray());
    }

    @Override
    public byte[] sign(byte[] data) throws CryptoException {
        String pass = getInstance().getKeyHolder().getSharedSecret();
        System.out.println(">>>>>>>>>>>>>:" + data);
        return cipher.transform(data, pass.toCharArray());
    }

    /**
     * The SAUTH request and its reply are keyed by the secret shared with the server's public key.
     */
    @Override
    public byte[] encryptSauth(byte[] data) throws CryptoException {
        return cipher.transform(data, getInstance().getKeyHolder().getSharedSecret().toCharArray());
    }

    @Override
    public byte[] decryptSauth(byte[] data) throws CryptoException {
        return cipher.transform(data, getInstance().getKeyHolder().getSharedSecret().toCharArray());
    }

    private String aesKey;

    @Override
    public byte[] verify(byte[] data) throws CryptoException {
        String pass = getInstance().getKeyHolder().getToken();
        return cipher.transform(data, pass.toCharArray());
    }

    @Override
    public void setUserId(String downAesKey) {
        // the argument is ignored; the key holder's token is used instead
        aesKey=getInstance().getKeyHolder().getToken();
    }

    @Override
    public void reset() {
        if(keyHolder!=null) {
            keyHolder = new AuthKeyExchange();
            cipher = new PassCipher();
        }
    }
    @Override
    public void setProperty(String key, String userid) {
        // This is the same keyHolder.authenticate call the auth handlers reach through
        // CipherSelector after a Sauth reply.
        keyHolder.authenticate(key, userid);
    }
}
