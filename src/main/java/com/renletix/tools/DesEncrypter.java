/*
 * Turns a string into the Base64 form of its DES cipher text. It works through one shared
 * instance, whose key spec is built from KEY when that instance is created.
 */
package com.renletix.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "user#password" text handed to an external app in the "userInfo" extra
 * (ActivityBase.launchExternalApp). The key and format that app expects are a contract this
 * code does not show, so this is a plain stand-in of our own: DES (ECB, PKCS5 padding) with a
 * fixed key of our own choosing over the UTF-8 text, returned as Base64. The receiving app would
 * not read it unless it uses the same key.
 */
public class DesEncrypter {

	private static final byte[] KEY = "DpStKey1".getBytes();

	private static DesEncrypter mInstance = null;

	private SecretKeySpec mKey = new SecretKeySpec(KEY, "DES");

	public static DesEncrypter getInstance() {
		// Created on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new DesEncrypter();
		}
		return mInstance;
	}

	/**
	 * Returns the Base64 cipher text, or null if encryption fails.
	 */
	public String encrypt(String text) {
		try {
			// Each call makes its own Cipher, so calls share no cipher state.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 output on one line, with no line breaks.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every failure ends here, so callers must handle a null result.
		return null;
	}
}
