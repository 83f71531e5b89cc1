/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding. Each call builds a fresh
 * cipher from the key. encrypt Base64-encodes the cipher bytes without line breaks, and decrypt
 * undoes both steps in reverse order.
 */
package com.zalvevia.qrcodecheck.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密工具类: the key's first 8 bytes are the DES key; the cipher text is kept as Base64 text.
 */
public class DesUtil {

	private static final String CHARSET = "UTF-8";

	public static String encrypt(String text, String key) throws Exception {
		// Padding rounds the input up to 8-byte blocks: "manager" is 7 bytes, becomes 8 cipher
		// bytes, and encodes to 12 Base64 characters.
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(CHARSET));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) throws Exception {
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(bytes, CHARSET);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A key shorter than 8 bytes makes DESKeySpec throw InvalidKeyException.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(CHARSET));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
