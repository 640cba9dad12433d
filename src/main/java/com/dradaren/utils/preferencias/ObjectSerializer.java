/*
 * serialize and deserialize are inverses. serialize turns an object into Java serialization bytes,
 * then into two lowercase hex digits per byte; deserialize reads them back.
 */
package com.dradaren.utils.preferencias;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Convierte un objeto Serializable en texto (bytes de la serializacion en hexadecimal) para
 * guardarlo en las preferencias, y lo recupera.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		StringBuilder texto = new StringBuilder();
		for (byte b : bytes.toByteArray()) {
			// Writes the high four bits, then the low four; for example, byte -84 (0xAC) becomes
			// "ac".
			texto.append(Character.forDigit((b >> 4) & 0xF, 16));
			texto.append(Character.forDigit(b & 0xF, 16));
		}
		return texto.toString();
	}

	public static Object deserialize(String texto) throws IOException {
		// Two characters make one byte; an odd trailing character is ignored.
		byte[] bytes = new byte[texto.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(texto.charAt(2 * i), 16) << 4) + Character.digit(texto.charAt(2 * i + 1), 16));
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so that callers only have to deal with IOException.
			throw new IOException(e.toString());
		} finally {
			// The stream is closed on every path, including a failed read.
			in.close();
		}
	}
}
