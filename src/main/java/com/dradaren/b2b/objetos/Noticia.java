/*
 * Holds one news item read from the RSS feed as plain strings; the date stays as the feed's text
 * and is never parsed here.
 */
package com.dradaren.b2b.objetos;

/**
 * Noticia leida del canal RSS.
 */
public class Noticia {

	private String titulo;
	private String link;
	private String descripcion;
	private String fecha;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
