/*
 * Encrypts and decrypts strings with AES in CBC mode, taking both the 256-bit key and the 16-byte
 * IV from a SHA-384 digest of a key string. encrypt and decrypt derive these the same way, so
 * bytes from encrypt can be reversed by decrypt given the same key string. The one-argument
 * overloads pass NDKWrapper.a() as that key string. Failures are printed and come back as a null
 * result instead of being thrown.
 */
package talvetra.com.mklibrary.core.offline;

import android.text.TextUtils;

import talvetra.com.mklibrary.core.NDKWrapper;
import talvetra.com.mklibrary.core.pool.MKLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static final String TAG = "AESUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * 对字符串进行sha384哈希
     */
    private static byte[] sha384Digest(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Uses the platform default charset, so the same key string gives the same digest only
        // where that charset matches.
        byte[] bytesOfMessage = str.getBytes();
        MessageDigest sha = MessageDigest.getInstance("SHA-384");
        // SHA-384 gives exactly 48 bytes: enough for a 32-byte key plus a 16-byte IV.
        return sha.digest(bytesOfMessage);
    }

    /**
     * 加密字符串
     *
     */
    public static byte[] encrypt(String dataCleartext, String key){
    	long time = System.currentTimeMillis();
        byte[] afterEncrypt = null;
        // A null or empty plaintext or key returns null before any timing is logged.
        if (TextUtils.isEmpty(dataCleartext) || TextUtils.isEmpty(key))
            return afterEncrypt;
        try {
            byte[] digestKeyBytes = sha384Digest(key);
            // Bytes 0 to 31 form the AES-256 key and bytes 32 to 47 form the IV, one AES block.
            byte[] keyBytes = Arrays.copyOfRange(digestKeyBytes, 0, 32);
            byte[] ivBytes = Arrays.copyOfRange(digestKeyBytes, 32, 48);

            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE , spec, ivSpec);

            // PKCS7 padding rounds up to the next multiple of 16, so 5 plaintext bytes give 16
            // ciphertext bytes and 16 plaintext bytes give 32.
            afterEncrypt = cipher.doFinal(dataCleartext.getBytes());
            
            MKLog.log(TAG, "lisi------字符串加密耗时 " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return afterEncrypt;
    }

    /**
     * 解密
     *
     */
    public static String decrypt(byte[] dataCiphertext, String key) {
        String afterDecrypt = null;
        long time = System.currentTimeMillis();
        
        if (TextUtils.isEmpty(key))
            return afterDecrypt;
        try {
            byte[] digestKeyBytes = sha384Digest(key);
            byte[] keyBytes = Arrays.copyOfRange(digestKeyBytes, 0, 32);
            byte[] ivBytes = Arrays.copyOfRange(digestKeyBytes, 32, 48);
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, spec, ivSpec);

            // A wrong key or altered bytes usually fail the padding check here; the Throwable
            // catch turns that into a null result.
            byte[] afterEncrypt = cipher.doFinal(dataCiphertext);
            afterDecrypt = new String(afterEncrypt);
            MKLog.log(TAG, "lisi------字符串解密 耗时 " + (System.currentTimeMillis() - time));
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return afterDecrypt;
    }
    
    public static byte[] encrypt(String src) {
		return encrypt(src, NDKWrapper.a());
	}
	
	public static String decrypt(byte[] data) {
		return decrypt(data, NDKWrapper.a());
	}

}
