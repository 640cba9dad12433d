/*
 * Holds a country's code, dial_code and name as plain strings, each with a getter and a setter and
 * no checks.
 */
package com.dradaren.b2b.objetos;

/**
 * Pais con su prefijo telefonico.
 */
public class Pais {

	private String code;
	private String dial_code;
	private String name;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public String getDial_code() {
		return dial_code;
	}
	public void setDial_code(String dial_code) {
		this.dial_code = dial_code;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
