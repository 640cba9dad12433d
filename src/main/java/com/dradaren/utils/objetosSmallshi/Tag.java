/*
 * Holds a tag's id and name; only the name has a getter.
 */
package com.dradaren.utils.objetosSmallshi;

import java.io.Serializable;

/**
 * Tag del perfil del usuario. La lista de tags se guarda serializada en las preferencias.
 */
public class Tag implements Serializable {

	/**
	 * A fixed version lets stored tag lists still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String nombre;

	public Tag(String id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public String getNombre() {
		return nombre;
	}

	/*
	 * El texto del token en la vista de tags y el que se envia al servidor es el nombre.
	 */
	@Override
	public String toString() {
		return nombre;
	}
}
