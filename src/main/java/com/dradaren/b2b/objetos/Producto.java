/*
 * Holds one catalog product as strings filled through setters. Being Serializable with only String
 * fields lets ObjMuro carry whole product lists through an Intent.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;

/**
 * Producto del catalogo de una tienda. El precio y la categoria no llegan del servidor:
 * se leen pero nadie los asigna, asi que quedan a null.
 */
public class Producto implements Serializable {

	/**
	 * Fixed so serialized products stay compatible after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String titulo;
	private String descripcion;
	private String imagen;
	private String precio;
	private String categoria;

	public void setId(String id) {
		this.id = id;
	}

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

	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getPrecio() {
		return precio;
	}

	public String getCategoria() {
		return categoria;
	}
}
