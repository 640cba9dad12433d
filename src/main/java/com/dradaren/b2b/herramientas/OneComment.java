/*
 * Plain data holder for one comment with its text, author, date, state and optional image, plus a
 * left flag, all kept in public fields.
 */
package com.dradaren.b2b.herramientas;

public class OneComment {
    public boolean left;
    public String comment, autor, fecha, estado, imagen;

    /**
     * Leaves imagen null; the name argument is stored in autor.
     */
    public OneComment(boolean left, String comment, String name, String fecha, String estado) {
            super();
            this.left = left;
            this.comment = comment;
            this.autor = name;
            this.fecha = fecha;
            this.estado = estado;
    }

	/**
	 * Unlike the other constructor, the image argument comes before estado.
	 */
	public OneComment(boolean left, String comment, String name, String fecha, String image, String estado) {
		super();
		this.left = left;
		this.comment = comment;
		this.autor = name;
		this.fecha = fecha;
		this.imagen = image;
		this.estado = estado;
	}

}
