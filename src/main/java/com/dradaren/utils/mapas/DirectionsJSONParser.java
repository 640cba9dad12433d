/*
 * parse walks every route and appends each step's decoded polyline points to that route's list. A
 * route's points therefore run through its legs and steps in order.
 */
package com.dradaren.utils.mapas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a directions reply: routes[].legs[].steps[].polyline.points. Each route becomes the list of
 * its points, each point a map with "lat" and "lng" in degrees as text.
 */
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> rutas = new ArrayList<List<HashMap<String, String>>>();
		try {
			JSONArray jRutas = jObject.getJSONArray("routes");
			for (int i = 0; i < jRutas.length(); i++) {
				// One list per route; every leg and step of the route adds to it.
				List<HashMap<String, String>> camino = new ArrayList<HashMap<String, String>>();
				JSONArray jTramos = jRutas.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jTramos.length(); j++) {
					JSONArray jPasos = jTramos.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jPasos.length(); k++) {
						decodificar(jPasos.getJSONObject(k).getJSONObject("polyline").getString("points"), camino);
					}
				}
				rutas.add(camino);
			}
		} catch (JSONException e) {
			// A missing key or bad value ends parsing. Routes finished before it are returned, and
			// the one in progress is dropped.
			e.printStackTrace();
		}
		return rutas;
	}

	/**
	 * Encoded polyline: for each point the change of latitude and of longitude, in 1e-5 degrees,
	 * zig-zag signed and written in 5-bit groups (low group first, 0x20 = more follow) plus 63.
	 */
	private void decodificar(String codigo, List<HashMap<String, String>> camino) {
		// lat and lng add up the changes, so each step's first point is absolute and later points
		// are relative to the one before.
		int indice = 0, lat = 0, lng = 0;
		while (indice < codigo.length()) {
			int[] cambio = new int[2];
			for (int c = 0; c < 2; c++) {
				int b, desplazamiento = 0, valor = 0;
				do {
					b = codigo.charAt(indice++) - 63;
					valor |= (b & 0x1f) << desplazamiento;
					desplazamiento += 5;
				} while (b >= 0x20);
				// Zig-zag sign: an odd value is negative. For example, 3 gives ~1 = -2, and 4
				// gives 2.
				cambio[c] = (valor & 1) != 0 ? ~(valor >> 1) : (valor >> 1);
			}
			lat += cambio[0];
			lng += cambio[1];
			HashMap<String, String> punto = new HashMap<String, String>();
			// Dividing by 1E5 turns the whole number back into degrees; for example, 3850000 gives
			// 38.5.
			punto.put("lat", Double.toString(lat / 1E5));
			punto.put("lng", Double.toString(lng / 1E5));
			camino.add(punto);
		}
	}
}
