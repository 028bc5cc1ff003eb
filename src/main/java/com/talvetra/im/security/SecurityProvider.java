/*
 * Contract for the crypto operations the IM library calls: setting a user id and named properties,
 * generating a key, encrypting and decrypting payloads, a separate encryptSauth and decryptSauth
 * pair, signing, verifying, and reset. Each byte-array operation may throw.
 */
package com.talvetra.im.security;

/**
 * 安全认证接口
 *
 */
public interface SecurityProvider {
    public void setUserId(String userId);
    public void setProperty(String key, String value);
    public byte[] generateKey() throws Exception;
    public byte[] encrypt(byte[] input) throws Exception;
    public void reset();
    public byte[] decrypt(byte[] input) throws Exception;
    public byte[] sign(byte[] input) throws Exception;
    public byte[] verify(byte[] input) throws Exception;
    public byte[] encryptSauth(byte[] input) throws Exception;
    public byte[] decryptSauth(byte[] input) throws Exception;
}
