/*
 * Encodes bytes as a single line of Base64 text; NO_WRAP leaves out line breaks.
 */
package com.dradaren.utils.herramientasImagenes;

/**
 * Codifica bytes (una imagen) en texto Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
