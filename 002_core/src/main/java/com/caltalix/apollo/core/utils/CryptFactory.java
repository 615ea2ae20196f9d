/*
 * Encrypts and decrypts strings with DES or AES and carries the ciphertext as Base64 text. DES
 * keys come straight from the bytes of a key string. AES keys are generated by a SHA1PRNG seeded
 * with the key string, so decryption depends on that seeding producing the same key for the same
 * string. Each method returns null instead of throwing when a step fails, and the one-argument
 * overloads use built-in defaults.
 */
package com.caltalix.apollo.core.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.tomcat.util.codec.binary.Base64;

/**
 * 加密解密
 */
public class CryptFactory {

	/**
	 * Key string used by the one-argument DES overloads.
	 */
	private final static String DEFAULT_DES_KEY = "DES_KEY_PLACEHOLDER";

	/**
	 * DES加密
	 * 
	 * @param keys
	 * @param content
	 * @return
	 */
	public static String desEncrypt(String keys, String content) {
		try {
			SecureRandom secureRandom = new SecureRandom();
			// DESKeySpec takes the first 8 bytes of the key string in the platform default
			// charset; a shorter key throws, which ends in null.
			DESKeySpec desKeySpec = new DESKeySpec(keys.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("des");
			cipher.init(Cipher.ENCRYPT_MODE, key, secureRandom);
			// Content is encoded in the platform default charset here, unlike the AES methods,
			// which use UTF-8.
			byte bytes[] = cipher.doFinal(content.getBytes());
			return Base64.encodeBase64String(bytes);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * DES解密
	 * 
	 * @param keys
	 * @param content
	 * @return
	 */
	public static String desDecrypt(String keys, String content) {
		try {
			SecureRandom secureRandom = new SecureRandom();
			DESKeySpec desKeySpec = new DESKeySpec(keys.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("des");
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			// The input must be Base64 text from desEncrypt with the same key; any exception while
			// decoding or decrypting yields null.
			byte bytes[] = Base64.decodeBase64(content);
			Cipher cipher = Cipher.getInstance("des");
			cipher.init(Cipher.DECRYPT_MODE, key, secureRandom);
			byte[] decodeBytes = cipher.doFinal(bytes);
			return new String(decodeBytes);
		} catch (Exception e) {
			return null;
		}
	}

	public static String desEncrypt(String content) {
		return desEncrypt(DEFAULT_DES_KEY, content);
	}

	public static String desDecrypt(String content) {
		return desDecrypt(DEFAULT_DES_KEY, content);
	}

	public static Key getAESKey(String keyStr) {
		// A null or empty key string falls back to a fixed seed, which the one-argument AES
		// overloads rely on.
		if (keyStr == null || keyStr.length() == 0) {
			keyStr = "AES_SEED_PLACEHOLDER";
		}
		SecureRandom secureRandom;
		try {
			// Seeding the generator before its first use makes KeyGenerator draw its key bits from
			// the key string rather than from fresh randomness.
			secureRandom = SecureRandom.getInstance("SHA1PRNG");
			secureRandom.setSeed(keyStr.getBytes());
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(secureRandom);
			return kgen.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String aesEncrypt(String content, String keyStr) {
		// getAESKey may return null; cipher.init then throws, and the method prints the trace and
		// returns null.
		Key key = getAESKey(keyStr);
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeBase64String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String aesDecrypt(String encrypted, String keyStr) {
		Key key = getAESKey(keyStr);
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The plaintext is handled as UTF-8 in both directions, so text round-trips regardless
			// of the platform charset.
			byte[] enc = Base64.decodeBase64(encrypted);
			byte[] result = cipher.doFinal(enc);
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null key selects the fallback seed in getAESKey.
	 */
	public static String aesEncrypt(String content) {
		return aesEncrypt(content, null);
	}

	public static String aesDecrypt(String content) {
		return aesDecrypt(content, null);
	}
}
