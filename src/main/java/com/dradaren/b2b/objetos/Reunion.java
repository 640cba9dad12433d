/*
 * Holds one meeting as plain strings: title, day, time, status, details, notes, company name and
 * address. These are set and read through accessors with no checks. It is Serializable, so a
 * meeting can be passed whole between screens.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;

/**
 * Reunion entre el usuario y una empresa.
 */
public class Reunion implements Serializable {

	/**
	 * Fixed so serialized meetings stay compatible after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String titulo;
	/**
	 * Day and time are kept as two separate strings; nothing here combines or parses them.
	 */
	private String dia;
	private String hora;
	private String estado;
	private String detalle;
	private String observaciones;
	private String empresa;
	private String direccion;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDia() {
		return dia;
	}
	public void setDia(String dia) {
		this.dia = dia;
	}

	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}

	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getEmpresa() {
		return empresa;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
}
