/*
 * Encrypts and decrypts text with a password through JNCryptor's AES-256 engine and exchanges the
 * ciphertext as Base64 strings. Both directions need the same key and round count.
 */
package unnamed;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.io.UnsupportedEncodingException;

/**
 * Encrypt and decrypt strings
 */
public class StringCipher {
	
	/**
	 * Encryption (uses default 1024 rounds)
	 */
	public static String encrypt(String key, String message) {
		return encryptWithRounds(key, message, 1024);
	}
	
	/**
	 * Encryption; the key is cut to 32 characters
	 */
	public static String encryptWithRounds(String key, String message, int rounds) {
		
		if(message == null || key == null)
			return null;
		
		// Only the first 32 characters count, so two keys that share them encrypt alike; a
		// 40-character key, for example, acts as its first 32.
		key = (key.length() > 32) ? key.substring(0, 32) : key;
		
		String result = null;
		
		try {
			byte[] bytes = message.getBytes("UTF-8");
			AES256JNCryptor engine = new AES256JNCryptor(rounds);	
			// Base64.DEFAULT wraps long output with line breaks, which decode accepts.
			result = Base64.encodeToString(engine.encryptData(bytes, key.toCharArray()), Base64.DEFAULT);
			
		} catch (CryptorException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Null on failure as well as for null input.
		return result;
	}	
	
	/**
	 * Decryption (uses default 1024 rounds)
	 */
	public static String decrypt(String key, String message) {
		return decryptWithRounds(key, message, 1024);
	}
	
	/**
	 * Decryption; the key is cut to 32 characters
	 */
	public static String decryptWithRounds(String key, String message, int rounds) {
		
		if(message == null || key == null)
			return null;
		
		key = (key.length() > 32) ? key.substring(0, 32) : key;
		
		try {
			// Malformed Base64 makes decode throw IllegalArgumentException, which is not caught
			// here.
			byte[] bytes = Base64.decode(message.getBytes("UTF-8"), Base64.DEFAULT);		
			AES256JNCryptor engine = new AES256JNCryptor(rounds);		
			byte[] decryptedBytes = engine.decryptData(bytes, key.toCharArray());		
			// The bytes are decoded with the platform default charset, which is UTF-8 on Android,
			// matching encrypt.
			return new String(decryptedBytes);
		} catch (CryptorException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
