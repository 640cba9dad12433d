/*
 * Immutable: all three fields are set once in the constructor and have no setters.
 */
package com.dradaren.b2b.objetos;

/**
 * Tag de la nube de tags: nombre, numero de usos (da el tamano) e id (abre el listado del tag).
 */
public class ObjetoLibreriaTag {

	private String name;
	private int count;
	private String id;

	public ObjetoLibreriaTag(String name, int count, String id) {
		this.name = name;
		this.count = count;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getId() {
		return id;
	}
}
