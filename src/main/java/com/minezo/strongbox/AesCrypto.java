package com.minezo.strongbox;

import android.util.Base64;

import com.minezo.strongbox.exception.StrongboxException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the passphrase column of sbox_user) with AES-256-CBC. The AES key is the
 * SHA-256 digest of the key string. The result is Base64 of a random 16-byte IV followed by the
 * cipher text.
 */
class AesCrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;

	protected static String encrypt(String key, String plain) throws StrongboxException {
		try {
			byte[] iv = new byte[IV_SIZE];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_SIZE + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_SIZE);
			System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new StrongboxException(e);
		}
	}

	protected static String decrypt(String key, String cipherText) throws StrongboxException {
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(in, 0, IV_SIZE));
			byte[] plain = cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new StrongboxException(e);
		} catch (IllegalArgumentException e) {
			// Thrown for text that is not Base64, or too short to hold the IV.
			throw new StrongboxException(e);
		}
	}

	private static SecretKeySpec toKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
