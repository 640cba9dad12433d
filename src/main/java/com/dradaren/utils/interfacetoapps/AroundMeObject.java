/*
 * Plain holder for a place shown on the map: its title, address and image. Its position is held
 * both as latitude and longitude text and as a GeoPoint.
 */
package com.dradaren.utils.interfacetoapps;

import org.osmdroid.util.GeoPoint;

/**
 * Sitio pintado en el mapa: datos de la ventana del marcador y su posicion.
 */
public class AroundMeObject {

	private String titulo;
	/**
	 * The text coordinates and geoPoint are set separately; no setter updates the other form.
	 */
	private String latitud;
	private String longitud;
	private String direccion;
	private String imagen;
	private GeoPoint geoPoint;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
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

	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
