/*
 * String constants, one file name and many key names, that other code reads through the class
 * instead of repeating literals. Every field is public and static, so one value per key is shared
 * by every user of the class in the process. Constant names and their values don't always match,
 * so search by value when tracing a stored key.
 */
package com.dradaren.b2b.herramientas;

public class MisPreferencias {

	/**
	 * UNIVERSIDAD holds "id_universidad", and ID_SITIO and ID_MUNICIPIO likewise carry an "id_"
	 * prefix in their values, so match keys by string value rather than by constant name.
	 */
	public static String NOMBREPREFERENCIAS = "PreferenciasB2B", 
			PRIMERAVEZ = "first", ONLINE = "onLine", LOGIN = "login", ID_GOOGLE = "idgoogle", 
			CONTRASENA = "contrasena", EMAIL = "email", ID_USUARIO = "id_usuario",
			NOMBRE_USUARIO = "nombre", AVATAR = "avatar", TELEFONO = "telefono", 
			DIRECCION = "direccion", ID_MUNICIPIO = "id_municipio", MUNICIPIO = "municipio", 
			MI_QR = "mi_qr", MY_PROFILE_ID = "my_profile_id", MY_PROFILE_NOMBRE = "my_profile_nombre", 
			VALIDADO = "validado", EMPRESA = "empresa", CALLE = "calle", NUMERO = "numero",
			CIUDAD = "ciudad", TITULACION = "titulacion", EXPERIENCIA = "experiencia",
			APELLIDOS = "apellidos", CURRICULUM = "curriculum", COMENTARIO = "comentario",
			STATUS = "status", FECHA_PUBLICIDAD = "fecha_publicidad", ENVIO_COORDENADAS = "coordenadas",
			TOKEN = "token", UNIVERSIDAD="id_universidad",
			NOT_PRO="notpro", NOT_RES = "notres", NOT_PED="notped", NOT_CON = "notcon", NOT_QUE = "notque",
			NOT_AMI="notami", NUMAGENDA="numeroagenda", AGENDA="agenda", DIRECCION_ALERTA="direccion_alerta",
			LATITUD_ALERTA="latitud_alerta", LONGITUD_ALERTA="longitud_alerta", ACTUALIZARLISTADO="actualizarListado",
			CAMBIOS_TIMELINE="cambios_timeline", RADIO_ENCENDIDA="radio_encendida", NOMBRE_RADIO="nombre_radio",
			DIRE_RADIO="dire_radio", ID_SITIO = "id_sitio", TIPO_EXPERIENCIA="tipo_experiencia",
			NOMBRE_SITIO = "nombre_sitio", AVATAR_SITIO = "avatar_sitio", URLAplicacion = "urlaplicacion",
			URLEncabezado = "urlencabezado", URLAplicacionBusiness	="urlaplicacionbusiness", IP_EDIALOG= "ipEdialog",
			numeroInstalaciones = "numeroInstalaciones", TAGS = "tags";
}
