/*
 * Plain holder filled through setters and read through getters without checks. Every field is a
 * primitive, a String or an ArrayList, and Producto is Serializable too. That lets the whole
 * element, products included, survive serialization into an Intent. Secciones_Padre turns each
 * section's int id into a string and hands its product list to Productos.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Elemento del muro: post, evento o seccion del catalogo de una tienda.
 * Viaja en el Intent de FichaEvento, por eso es Serializable.
 */
public class ObjMuro implements Serializable {

	/**
	 * Fixed so serialized objects stay compatible after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Kind of element as an int; this class attaches no meaning to the values.
	 */
	private int tipoMuro;
	private String titulo;
	private String sitio;
	private String descripcion;
	private String avatar;
	private String imagen;
	private String inicio;
	// Fecha como marca de tiempo (0 si no la hay) o como texto
	private int fecha;
	private String fecha_string;
	/**
	 * Selection flag, false until set.
	 */
	private boolean checked;
	private ArrayList<String> imagenes;
	/**
	 * Held by reference, as is imagenes: the setters store the caller's lists, not copies.
	 */
	private ArrayList<Producto> productos;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getTipoMuro() {
		return tipoMuro;
	}
	public void setTipoMuro(int tipoMuro) {
		this.tipoMuro = tipoMuro;
	}

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getSitio() {
		return sitio;
	}
	public void setSitio(String sitio) {
		this.sitio = sitio;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getInicio() {
		return inicio;
	}
	public void setInicio(String inicio) {
		this.inicio = inicio;
	}

	public int getFecha() {
		return fecha;
	}
	public void setFecha(int fecha) {
		this.fecha = fecha;
	}

	public String getFecha_string() {
		return fecha_string;
	}
	public void setFecha_string(String fecha_string) {
		this.fecha_string = fecha_string;
	}

	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ArrayList<String> getImagenes() {
		return imagenes;
	}
	public void setImagenes(ArrayList<String> imagenes) {
		this.imagenes = imagenes;
	}

	public ArrayList<Producto> getProductos() {
		return productos;
	}
	public void setProductos(ArrayList<Producto> productos) {
		this.productos = productos;
	}
}
