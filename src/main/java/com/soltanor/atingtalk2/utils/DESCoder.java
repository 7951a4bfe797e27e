/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding, building a new Cipher
 * and key object on every call.
 */
package com.soltanor.atingtalk2.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of small values kept in the preferences, such as the token.
 */
public class DESCoder {

	private static final String ALGORITHM = "DES";

	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	/**
	 * Eight bytes, the key length DESKeySpec reads.
	 */
	private static final byte[] KEY = { 0x7E, 0x47, 0x5F, 0x77, 0x51, 0x13, 0x19, 0x0F };

	/**
	 * The same key on every call, so a value encrypted earlier decrypts later.
	 */
	public static byte[] initSecretKey() {
		// A clone, so a caller changing the returned array leaves KEY as it is.
		return KEY.clone();
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * A key shorter than eight bytes, ciphertext of the wrong length or bad padding makes this
	 * throw, and the exception goes to the caller.
	 */
	private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}
}
