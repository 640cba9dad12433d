/*
 * Holds shared string constants; the API path field is not final.
 */
package com.dradaren.utils.enumerados;

public class Enumerados {
	public final static String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	public static String UrlApiCodeIgniterSmallshi= "admin/apirest";
}
