/*
 * Holds one company or shop as text fields and an image list, set and read through plain accessors
 * with no validation. It is Serializable, so it can be passed between screens.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Empresa o tienda: ficha, mapa y listados de empresas.
 */
public class Empresa implements Serializable {

	/**
	 * Fixed so serialized objects stay compatible after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String nombre;
	private String direccion;
	private String descripcion;
	private String email;
	private String tlf;
	/**
	 * Coordinates are kept as text; whoever places the company on a map must parse them and handle
	 * null or malformed values.
	 */
	private String latitud;
	private String longitud;
	private String tipo;
	private ArrayList<String> imagenes;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTlf() {
		return tlf;
	}
	public void setTlf(String tlf) {
		this.tlf = tlf;
	}

	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public ArrayList<String> getImagenes() {
		return imagenes;
	}
	public void setImagenes(ArrayList<String> imagenes) {
		// Keeps the passed list itself rather than a copy.
		this.imagenes = imagenes;
	}
}
