/*
 * Holds shared integer codes and base addresses as static fields, grouped by feature: activity
 * request codes, wall element kinds, chat and avatar sides, meeting states, launchpad entries,
 * attachment and password-check modes, and notification types. Values repeat across groups, so a
 * number only means something next to its group.
 */
package com.dradaren.b2b.herramientas;

/**
 * Clase para relacionar constantes
 *
 */
public class Enumerados {
	
	/**
	 * The request codes 0, 1 and 2 are distinct, so a returned code identifies which request it
	 * answers.
	 */
	public static final int REQUEST_SELECT_PHOTO = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_SITIO = 2;

	/**
	 * muro
	 */
	public static final int MURO_ELEMENTO_AGENDA = 1;
	/**
	 * The wall element codes run from 1 to 4 and then 8 and 9; this class defines nothing for 5 to
	 * 7.
	 */
	public static final int MURO_ELEMENTO_QUEDADA = 2;
	public static final int MURO_ELEMENTO_PROMOCION = 3;
	public static final int MURO_ELEMENTO_NOTICIAS=4;
	public static final int MURO_ELEMENTO_POST=8;
	public static final int MURO_ELEMENTO_EVENTOS_SITIOS=9;
	
	/**
	 * compecabecera debe deolver el comentario del profesional 1 o el de la empresa 2
	 */
	public static final int CHAT_PROFESIONAL = 1;
	/**
	 * The chat sides share the values 1 and 2 with the TAG_ constants, so the two groups cannot be
	 * told apart by value alone.
	 */
	public static final int CHAT_EMPRESA = 2;
	
	/**
	 * avatar
	 */
	public static final int TAG_PROFESIONAL = 1;
	public static final int TAG_EMPRESA = 2;
	public static final int TAG_PROFESIONAL_CHAT = 3;
	
	/**
	 * reuniones
	 */
	public static final int REUNION_SOLICITADA =0;
	/**
	 * A meeting moves from solicited (0) to approved (1) or rejected (2).
	 */
	public static final int REUNION_APROBADA =1;
	public static final int REUNION_RECHAZADA =2;
	
	/***
	 * url de la api
	 */
	public static String UrlApiCodeIgniter = "http://203.0.113.10/apirest";
	/**
	 * These addresses are public, static and not final, so any code can reassign them at runtime
	 * and every later reader sees the new value.
	 */
	public static String UrlEncabezado = "http://203.0.113.10/";
	public static String IpBs2 = "http://203.0.113.10/smallshi/api";
	public static String IpBs2Restaurante = "http://203.0.113.10/business/api";
	public static String UrlNoticias = "http://www.innovacion.gob.pa/rss-feeds.php";
	public static String UrlRutas = "http://maps.googleapis.com/maps/api/directions/json";

	
	/**
	 *launcpad
	 */
	public static final int LAUNCHPAD_FORO = 1;
	/**
	 * The launchpad entries are numbered 1 to 6 with no gaps.
	 */
	public static final int LAUNCHPAD_LISTADO_EMPRESA = 2;
	public static final int LAUNCHPAD_SOLICITUD_REUNION = 3;
	public static final int LAUNCHPAD_CHAT = 4;
	public static final int LAUNCHPAD_BUSCAR_TAGS = 5;
	public static final int LAUNCHPAD_CREAR_POST = 6;
	
	/*
	 * Adjuntar
	 */
	public static final int ADJUNTAR_PDF = 1;
	
	/**
	 * splash
	 */
	public static final int COMPROBAR_CONTRASENA_LOGIN=0;
	/**
	 * The password check uses 0 when called from login and 1 when called from the cover screen.
	 */
	public static final int COMPROBAR_CONTRASENA_PORTADA=1;
	
	/*
	 * tipos notificacion
	 */
	public static final int NOTIFICACION_CHAT_TIENDA = 12;
	/**
	 * The notification types sit at 12 to 14, above every other code defined here.
	 */
	public static final int NOTIFICACION_REUNION = 13;
	public static final int NOTIFICACION_CHAT_PROFESIONAL = 14;

}
