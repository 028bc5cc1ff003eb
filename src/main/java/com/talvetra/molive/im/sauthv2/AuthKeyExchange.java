/*
 * Generates key pairs through the native Codec and turns a Diffie–Hellman-style shared secret into
 * an auth token. The constructor first uses a server public key from LiveLuaScriptUtil with a
 * separate local pair to derive sharedSecret, then creates the session pair that authenticate
 * later combines with the peer's key. computeToken encodes the derived secret as Base64 and wraps
 * it with the user id, and ready is true only when this gives a non-empty token. The subclasses
 * change only the broadcast sent when wrapping fails.
 */
package com.talvetra.molive.im.sauthv2;

import android.content.Intent;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.Base64Utils;
import com.talvetra.honeyapp.foundation.util.DigestUtil;
import com.talvetra.honeyapp.foundation.util.LiveLuaScriptUtil;
import com.talvetra.molive.foundation.util.jni.Codec;
import com.talvetra.molive.impb.PbBaseSessionService;

/**
 *
 * 用于协商公私密钥<br>
 *
 */
public class AuthKeyExchange {
    private TaggedLogger logger = new TaggedLogger(getClass().getSimpleName());

    /**
     * These are the Base64 forms of the session key pair filled in by generateKeyPair. They can
     * also be replaced or cleared through the setters and clearKeys.
     */
    private String privateKeyBase64 = null;
    private String publicKeyBase64 = null;


    private String peerKey = null;
    private String token = null;

    private String cachedKey = null;
    private boolean ready = false;

    /**
     * keyBits is 128, which makes keyBytes 16 and secretOffset 16 / 8 = 2. The key buffers are 17
     * bytes long, and the derived secret is 16 bytes.
     */
    private static int keyBits = 128;
    private static int keyBytes = keyBits / 8;
    private static int secretOffset = keyBytes / 8;
    private byte[] privateKeyBytes;
    private byte[] publicKeyBytes;

    public String debugInfo = "";


    private String serverKey = null;


    private String serverPublicKey = "";

    //本地公钥
    private String localPublicKey = "";

    private String sharedSecret = "";

    /**
     * The script utility must be initialised before getTag is read, and initLocalKeys must run
     * after serverPublicKey is set because it derives sharedSecret from it.
     */
    public AuthKeyExchange() {
        LiveLuaScriptUtil.getInstance().init();
        serverPublicKey = LiveLuaScriptUtil.getInstance().getTag();
        debugInfo = "hRPublicKey = " + serverPublicKey;

        initLocalKeys();
        generateKeyPair();
    }


    public void setPrivateKeyBase64(String privateKey) {
        this.privateKeyBase64 = privateKey;
    }

    public void setPublicKeyBase64(String publicKey) {
        this.publicKeyBase64 = publicKey;
    }

    /**
     * An empty token means derivation or wrapping failed, so ready stays false.
     */
    public void authenticate(String peerKey, String userId) {
        this.peerKey = peerKey;
        this.token = computeToken(privateKeyBytes, peerKey, userId);
        ready = token != null && token.length() > 0;
    }


    public boolean isReady() {
        return ready;
    }


    /**
     * Only the flag is cleared; the token and keys are kept.
     */
    public void reset() {
        ready = false;
    }

    public String getPrivateKeyBase64() {
        return privateKeyBase64;
    }

    public String getPublicKeyBase64() {
        return publicKeyBase64;
    }

    public String getPeerKey() {
        return peerKey;
    }

    public String getToken() {
        return token;
    }


    private void generateKeyPair() {
        this.ready = false;
        privateKeyBytes = new byte[keyBytes + 1];
        publicKeyBytes = new byte[keyBytes + 1];

        // If generate fails, the Base64 fields keep their previous values, which are null at
        // first. Encoding errors are swallowed the same way.
        boolean isSuccess = Codec.generate(publicKeyBytes, privateKeyBytes);
        if (true == isSuccess) {
            try {
                privateKeyBase64 = new String(Base64Utils.encode(privateKeyBytes));
                publicKeyBase64 = new String(Base64Utils.encode(publicKeyBytes));
            }catch (Exception e) {

            }
        }
    }

    /**
     * A null or empty secret returns "" without any broadcast. An exception while encoding or
     * wrapping sends the service-restart broadcast and also returns "".
     */
    protected String computeToken(byte[] privateKeyBytes, String peerKey, String userId) {

        byte[] secret = deriveSecret(privateKeyBytes, peerKey);
        String encodedSecret = "";
        if (secret != null && secret.length > 0) {
            try {
                encodedSecret = new String(Base64Utils.encode(secret));
                String token = LiveLuaScriptUtil.getInstance().wrapWithUserKey(encodedSecret, userId);

                return token;
            } catch (Exception e) {
                DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(PbBaseSessionService.ACTION_LIVE_RESTARTSERVICE));
            }
        }

        return "";
    }


    /**
     * Any non-positive script version is reported as 0.
     */
    public int getProtocolVersion() {
        int version = LiveLuaScriptUtil.getInstance().getVersion();
        if (version <= 0) {
            return 0;
        } else {
            return version;
        }
    }

    /**
     * //这个是获得共享秘密
     *
     * @param privateKey 属于某个人的私密密钥
     * @param publicKey  属于另外用户的公开密钥
     * @return byte[]
     */
    public byte[] deriveSecret(byte[] privateKey, String publicKey) {
        byte[] peerKey;
        //解析另一个人公开的密钥
        try {
            // A null or undecodable publicKey is caught here and gives null.
            peerKey = Base64Utils.decode(publicKey.getBytes());
        } catch (Exception e) {
            return null;
        }

        byte[] secret = new byte[keyBytes];
        // A result of 0 from the native call counts as failure and gives null. Otherwise the
        // 16-byte buffer holds the secret.
        int result = Codec.secret(peerKey, privateKey, secret, secretOffset);
        if (result == 0) {
            return null;
        }
        return secret;
    }

    /**
     * Clears only the peer key and the Base64 strings; the key bytes, token and ready flag are
     * kept.
     */
    public void clearKeys() {
        peerKey = null;
        publicKeyBase64 = null;
        privateKeyBase64 = null;
    }

    public void setServerKey(String str) {
        serverKey = str;
    }

    public String getServerKey() {
        return serverKey;
    }


    public String getLocalPublicKey() {
        return localPublicKey;
    }


    public String getSharedSecret() {
        return sharedSecret;
    }


    protected void initLocalKeys() {

        byte[] aPrivateKey = new byte[keyBytes + 1];
        byte[] aPublicKey = new byte[keyBytes + 1];

        // Any failure here, including a null secret from deriveSecret, is swallowed and leaves
        // sharedSecret as "".
        boolean isSuccess = Codec.generate(aPublicKey, aPrivateKey);
        if (true == isSuccess) {
            try {
                localPublicKey = new String(Base64Utils.encode(aPublicKey));
                debugInfo += ",\n hPublicKey = " + localPublicKey;

                /**
                 * 本地私钥与 serverPublicKey 协商出密钥
                 */
                byte[] secret = deriveSecret(aPrivateKey, serverPublicKey);
                String baseStr = new String(Base64Utils.encode(secret));
                // sharedSecret is the digest of the Base64 text of the secret, not the raw bytes.
                sharedSecret = DigestUtil.digest(baseStr);

            } catch (Exception e) {

            }
        }
    }
}
