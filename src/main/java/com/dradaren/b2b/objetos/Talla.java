package com.dradaren.b2b.objetos;

/**
 * Talla de un producto del catalogo.
 */
public class Talla {
}
