/*
 * Calls Android's platform Base64 decoder with the DEFAULT flags; lib.common's Base64 builds its
 * UTF-8 text on top of this.
 */
package com.renletix.common.util;

/**
 * Decodes the server's Base64 text. Bad input throws IllegalArgumentException, so callers can fall
 * back to the raw text.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
