/*
 * Holds one contact or professional as text fields plus a list of image strings. Values are filled
 * through setters and read back through getters with no checks or conversions. Because it
 * implements Serializable and holds only Strings and an ArrayList, the whole object can go into an
 * Intent or Bundle.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contacto o profesional: listado de chats, comunidad y ficha del profesional.
 */
public class Contacto implements Serializable {

	/**
	 * Fixed version id, so serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String nombre;
	private String mensaje;
	private String avatar;
	/**
	 * The date, street number and phone are all kept as received text; nothing here parses or
	 * validates them.
	 */
	private String fecha;
	private String calle;
	private String numero;
	private String ciudad;
	private String titulacion;
	private String experiencia;
	private String telefono;
	private String empresa;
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

	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCiudad() {
		return ciudad;
	}
	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getTitulacion() {
		return titulacion;
	}
	public void setTitulacion(String titulacion) {
		this.titulacion = titulacion;
	}

	public String getExperiencia() {
		return experiencia;
	}
	public void setExperiencia(String experiencia) {
		this.experiencia = experiencia;
	}

	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getEmpresa() {
		return empresa;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public ArrayList<String> getImagenes() {
		return imagenes;
	}
	public void setImagenes(ArrayList<String> imagenes) {
		// Stores the caller's list itself, not a copy, so later changes to that list show through
		// getImagenes.
		this.imagenes = imagenes;
	}
}
