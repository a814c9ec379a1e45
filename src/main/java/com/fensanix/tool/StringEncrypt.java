/*
 * Hashes text to a lowercase hex string with a named MessageDigest algorithm.
 */
package com.fensanix.tool;

import java.security.MessageDigest;

public class StringEncrypt {

	/**
	 * The hex digest of the text's UTF-8 bytes; a null algorithm means MD5. Returns null when the
	 * algorithm is unknown.
	 */
	public static String Encrypt(String text, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
