/*
 * Hashes text to a lowercase hex MD5 string.
 */
package com.welvilia.android.badminton.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/**
	 * Returns the lowercase hex MD5 of the text's UTF-8 bytes.
	 */
	public static String get(String text) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder buffer = new StringBuilder();
		for (byte b : bytes) {
			// Masking maps each byte to 0..255 and %02x pads to two digits (byte -1 gives ff, 10
			// gives 0a), so 16 digest bytes give 32 chars.
			buffer.append(String.format("%02x", b & 0xff));
		}
		return buffer.toString();
	}
}
