/*
 * Lazily created singleton; getInstance is synchronized, so threads calling it at once share one
 * instance.
 */
package com.dradaren.utils.views;

/**
 * Origen de datos de las listas paginadas (el muro). Hay una sola instancia para toda la app.
 */
public class Datasource {

	private static Datasource instancia;

	private Datasource() {
	}

	public static synchronized Datasource getInstance() {
		if (instancia == null) {
			instancia = new Datasource();
		}
		return instancia;
	}
}
