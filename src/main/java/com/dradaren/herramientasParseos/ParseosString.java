/*
 * Decodes Base64 text to a UTF-8 string, returning null only when the charset conversion throws an
 * IOException.
 */
package com.dradaren.herramientasParseos;

import android.util.Base64;

import java.io.IOException;

public class ParseosString {

	public static String base64toString(String dataIN) {
		String dataOUT = null;
		try {

			dataOUT = new String(Base64.decode(dataIN, Base64.DEFAULT), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataOUT;
	}
}
