/*
 * Holds one entry of the notifications menu: its kind, text, ids of the user, resource and site,
 * an avatar, a read marker and images. All of these are set and read through plain accessors, and
 * the class is not Serializable.
 */
package com.dradaren.b2b.objetos;

import java.util.ArrayList;

/**
 * Notificacion del menu izquierdo.
 */
public class Notificacion {

	private String tipo;
	private String descripcion;
	/**
	 * idnotificacion and leido are ints and default to 0 when never set, while the String fields
	 * default to null.
	 */
	private int idnotificacion;
	private String idusuario;
	private String avatar;
	private String idrecurso;
	private int leido;
	private String id_sitio;
	private String sitio;
	/**
	 * setImagenes keeps the passed list by reference, not a copy.
	 */
	private ArrayList<String> imagenes;

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getIdnotificacion() {
		return idnotificacion;
	}
	public void setIdnotificacion(int idnotificacion) {
		this.idnotificacion = idnotificacion;
	}

	public void setIdusuario(String idusuario) {
		this.idusuario = idusuario;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIdrecurso() {
		return idrecurso;
	}
	public void setIdrecurso(String idrecurso) {
		this.idrecurso = idrecurso;
	}

	public int getLeido() {
		return leido;
	}
	public void setLeido(int leido) {
		this.leido = leido;
	}

	public String getId_sitio() {
		return id_sitio;
	}
	public void setId_sitio(String id_sitio) {
		this.id_sitio = id_sitio;
	}

	public String getSitio() {
		return sitio;
	}
	public void setSitio(String sitio) {
		this.sitio = sitio;
	}

	public ArrayList<String> getImagenes() {
		return imagenes;
	}
	public void setImagenes(ArrayList<String> imagenes) {
		this.imagenes = imagenes;
	}
}
