/*
 * Declares no fields, so a serialized promotion carries no data beyond its type.
 */
package com.dradaren.b2b.objetos;

import java.io.Serializable;

/**
 * Promocion de una tienda; llega en el Bundle del catalogo y pasa al detalle del producto.
 */
public class ObjetoPromo implements Serializable {

	private static final long serialVersionUID = 1L;
}
