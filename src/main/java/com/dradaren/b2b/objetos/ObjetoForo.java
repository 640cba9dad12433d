/*
 * Holds one forum topic's title and description as plain strings with matching getters and
 * setters.
 */
package com.dradaren.b2b.objetos;

/**
 * Tema del foro.
 */
public class ObjetoForo {

	private String titulo;
	private String descripcion;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
