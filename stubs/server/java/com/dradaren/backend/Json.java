// Part of the backend stand-in (stubs/server): a tiny JSON reader and writer, JDK only.
// Values are Map (LinkedHashMap), List, String, Long, Double, Boolean and null.
package com.dradaren.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object leer(String texto) {
		Json j = new Json(texto);
		Object v = j.valor();
		j.espacios();
		if (j.i != texto.length()) {
			throw j.error();
		}
		return v;
	}

	private RuntimeException error() {
		return new IllegalArgumentException("JSON mal formado en la posición " + i);
	}

	private void espacios() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private boolean toma(char c) {
		espacios();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void espera(char c) {
		if (!toma(c)) {
			throw error();
		}
	}

	private Object valor() {
		espacios();
		if (i >= s.length()) {
			throw error();
		}
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (toma('}')) {
				return m;
			}
			do {
				espacios();
				String k = cadena();
				espera(':');
				m.put(k, valor());
			} while (toma(','));
			espera('}');
			return m;
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			if (toma(']')) {
				return l;
			}
			do {
				l.add(valor());
			} while (toma(','));
			espera(']');
			return l;
		}
		if (c == '"') {
			return cadena();
		}
		for (String palabra : new String[] { "true", "false", "null" }) {
			if (s.startsWith(palabra, i)) {
				i += palabra.length();
				return palabra.equals("null") ? null : Boolean.valueOf(palabra);
			}
		}
		int inicio = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(inicio, i);
		if (n.isEmpty()) {
			throw error();
		}
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String cadena() {
		if (i >= s.length() || s.charAt(i) != '"') {
			throw error();
		}
		i++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (i >= s.length()) {
				throw error();
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			default: sb.append(e);
			}
		}
	}

	static String escribir(Object o) {
		StringBuilder sb = new StringBuilder();
		escribir(o, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void escribir(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean primero = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!primero) {
					sb.append(',');
				}
				primero = false;
				texto(e.getKey(), sb);
				sb.append(':');
				escribir(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean primero = true;
			for (Object v : (List<Object>) o) {
				if (!primero) {
					sb.append(',');
				}
				primero = false;
				escribir(v, sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			texto(o.toString(), sb);
		}
	}

	private static void texto(String t, StringBuilder sb) {
		sb.append('"');
		for (int k = 0; k < t.length(); k++) {
			char c = t.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
