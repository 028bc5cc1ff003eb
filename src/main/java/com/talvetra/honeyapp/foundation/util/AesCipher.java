/*
 * Wraps one AES/CBC/PKCS7 Cipher with a fixed key and IV, turning UTF-8 text into Base64 cipher
 * text and back. Every encrypt or decrypt call re-initialises the shared Cipher, so one instance
 * can switch between the two directions.
 */
package com.talvetra.honeyapp.foundation.util;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher{
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

	/**
	 * Sixteen bytes, the AES block size that CBC requires of an IV; used when the constructor gets
	 * no IV string.
	 */
	private static final IvParameterSpec ZERO_IV = new IvParameterSpec(
			new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

	private Key key;
	private Cipher cipher;
	private IvParameterSpec iv;

	public AesCipher(String key) {
		this(key, 128);
	}

	public AesCipher(String key, int bit) {
		this(key,bit,null);
	}

	/**
	 * With bit 256 the key string's raw bytes become the AES key, so their length picks the AES
	 * key size (16, 24 or 32 bytes). Any other bit value derives the key bytes through digest
	 * instead. An IV string's bytes must likewise come to 16.
	 */
	public AesCipher(String key, int bit,String iv){
		if(bit==256){
			this.key = new SecretKeySpec(key.getBytes(), ALGORITHM);				
		}else{
			this.key = new SecretKeySpec(digest("",key), ALGORITHM);
		}
		if(iv!=null){
			this.iv = new IvParameterSpec(iv.getBytes());
		}else{
			this.iv = ZERO_IV;
		}
		initCipher();
	}

	/**
	 * Both digest overloads rethrow any checked failure, such as an unknown algorithm name, as an
	 * unchecked RuntimeException that carries only the message.
	 */
	public static byte[] digest(String alg, String text) {
		try {
			return digest(alg, text.getBytes("UTF-8"));
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}
	public static byte[] digest(String alg, byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance(alg);
			digest.update(data);
			return digest.digest();
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}


	private void initCipher(){
		try{
			this.cipher = Cipher.getInstance(TRANSFORMATION);			
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	public String encrypt(String plainText){
		try{
			return encrypt(plainText.getBytes("UTF-8"));
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	public String encrypt(byte[] plainData){
		try{
			// Re-initialising before each call restarts the CBC chain from the stored IV, so the
			// same key, IV and input give the same Base64 output every time.
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] enData=  cipher.doFinal(plainData);
			return Base64Utils.encodeToString(enData);
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	public String decrypt(String enBase64Text){
		try{
			return decrypt(Base64Utils.decode(enBase64Text.getBytes()));
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	public String decrypt(byte[] enData){
		try{
			// A wrong key, IV or padding surfaces as a RuntimeException from the catch below
			// rather than as a null result.
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] deData = cipher.doFinal(enData);
			return new String(deData, "UTF-8");
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	public IvParameterSpec getIv() {
		return iv;
	}

}
