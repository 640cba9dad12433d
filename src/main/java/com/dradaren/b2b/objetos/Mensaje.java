/*
 * Holds one chat message: author and recipient ids, text, date and avatar, all as strings. Unlike
 * Contacto it is not Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.dradaren.b2b.objetos;

/**
 * Mensaje de una conversacion del chat.
 */
public class Mensaje {

	private String idautor;
	private String idpara;
	private String message;
	private String fecha;
	private String avatar;

	public String getIdautor() {
		return idautor;
	}
	public void setIdautor(String idautor) {
		this.idautor = idautor;
	}

	public void setIdpara(String idpara) {
		this.idpara = idpara;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
