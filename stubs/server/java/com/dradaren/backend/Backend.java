// Stand-in for the app's backend REST API (…/apirest, the session login …/admin/apirest/login/logIn), the news
// RSS feed and the route service: JDK HTTP server, state in memory, seeded from stubs/server/seed.json.
/*
 * Seed accounts (appid 2 is this app):
 *   ana@example.com    / secreto1   validated professional; posts, a meeting, three notifications (12, 13, 14)
 *   carlos@example.com / carlos123  validated professional; writes to Ana (chat), author of posts
 *   luis@example.com   / clave123   not validated: logInB2b answers KO 14
 *   marta@example.com  / otraapp1   registered for another application only: logInB2b answers KO 13 (addAppid)
 * New accounts (signUpB2b) are validated at once; mails the backend would send are kept in `correos`. Passwords are kept as MD5 hex: logInB2b sends the
 * password in clear, updateUserInfo sends oldPassword/newPassword as MD5 hex.
 * Session: logInB2b and the session login set the cookie "b2bsesion"; the multipart uploads send no cookie and
 * name the user with the `userid` part.
 */
package com.dradaren.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

	/** The application secret SoftLog sends with the session login (ComprobarContrasena passes it). */
	static final String SECRETO = "YOUR_APP_PASSWORD";
	static final String COOKIE = "b2bsesion";
	static final int POR_PAGINA = 10;

	// State, in plain collections; each entity is a map with the keys of seed.json.
	public final List<Map<String, Object>> usuarios = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> empresas = new ArrayList<Map<String, Object>>();
	/** Events of all companies; "empresa" = company id, "inicio" = unix seconds. */
	public final List<Map<String, Object>> eventos = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> etiquetas = new ArrayList<Map<String, Object>>();
	/** Wall posts; "autor" = user id, "empresa" = company id, "fecha" = unix seconds, "imagen" = path or "". */
	public final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	/** Chat; "autorTipo"/"paraTipo" = "u" user or "e" company, "entregado" = fetched by the recipient. */
	public final List<Map<String, Object>> mensajes = new ArrayList<Map<String, Object>>();
	/** "usuario" = owner; "recursoid" = chat partner (14), company (12) or meeting (13). */
	public final List<Map<String, Object>> notificaciones = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> reuniones = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> noticias = new ArrayList<Map<String, Object>>();
	/** Mails the backend would have sent: "para", "tipo" (validacion, recuperar), "enlace". */
	public final List<Map<String, Object>> correos = new ArrayList<Map<String, Object>>();
	/** User id to the ids of the events in that user's agenda. */
	public final Map<String, List<String>> agenda = new HashMap<String, List<String>>();
	/** Session cookie value to user id. */
	public final Map<String, String> sesiones = new HashMap<String, String>();
	/** Uploaded files by name, served under /uploads/<name>. */
	public final Map<String, byte[]> subidas = new HashMap<String, byte[]>();

	private HttpServer servidor;
	private ExecutorService hilos;

	public static Backend start(int port, String seedPath) {
		try {
			Backend b = new Backend();
			b.cargar(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
			b.servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			b.servidor.createContext("/", b);
			b.hilos = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			});
			b.servidor.setExecutor(b.hilos);
			b.servidor.start();
			return b;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getPort() {
		return servidor.getAddress().getPort();
	}

	public void stop() {
		servidor.stop(0);
		hilos.shutdownNow();
	}

	public static void main(String[] args) {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Backend b = start(puerto, args.length > 1 ? args[1] : "stubs/server/seed.json");
		System.out.println("Backend en " + b.base() + "/apirest (Ctrl-C para parar)");
	}

	String base() {
		return "http://127.0.0.1:" + getPort();
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	void cargar(String texto) throws JSONException {
		Map<String, Object> seed = (Map<String, Object>) plano(new JSONObject(texto));
		for (Object o : (List<Object>) seed.get("etiquetas")) {
			etiquetas.add((Map<String, Object>) o);
		}
		for (Object o : (List<Object>) seed.get("empresas")) {
			Map<String, Object> e = (Map<String, Object>) o;
			e.put("imagen", img(s(e, "imagen")));
			for (Object ev : (List<Object>) e.remove("eventos")) {
				Map<String, Object> evento = (Map<String, Object>) ev;
				evento.put("empresa", s(e, "id"));
				evento.put("inicio", momento(evento.remove("dia"), (String) evento.remove("hora")));
				evento.put("imagen", img(s(evento, "imagen")));
				eventos.add(evento);
			}
			for (Object c : (List<Object>) e.get("catalogo")) {
				Map<String, Object> categoria = (Map<String, Object>) c;
				categoria.put("imagen", img(s(categoria, "imagen")));
				for (Object p : (List<Object>) categoria.get("productos")) {
					((Map<String, Object>) p).put("imagen", img(s((Map<String, Object>) p, "imagen")));
				}
			}
			empresas.add(e);
		}
		for (Object o : (List<Object>) seed.get("usuarios")) {
			Map<String, Object> u = (Map<String, Object>) o;
			u.put("pwd", md5(s(u, "pwd")));
			u.put("thumb", img(s(u, "thumb")));
			usuarios.add(u);
		}
		for (Object o : (List<Object>) seed.get("posts")) {
			Map<String, Object> p = (Map<String, Object>) o;
			p.put("fecha", momento(p.remove("dia"), (String) p.remove("hora")));
			p.put("imagen", img(s(p, "imagen")));
			posts.add(p);
		}
		for (Object o : (List<Object>) seed.get("mensajes")) {
			Map<String, Object> m = (Map<String, Object>) o;
			m.put("id", nuevoId(mensajes));
			m.put("fecha", momento(m.remove("dia"), (String) m.remove("hora")));
			m.put("entregado", Boolean.FALSE);
			mensajes.add(m);
		}
		for (Object o : (List<Object>) seed.get("notificaciones")) {
			Map<String, Object> n = (Map<String, Object>) o;
			n.put("recursoid2", "0");
			notificaciones.add(n);
		}
		for (Object o : (List<Object>) seed.get("reuniones")) {
			Map<String, Object> r = (Map<String, Object>) o;
			r.put("dia", LocalDate.now().plusDays(((Number) r.get("dia")).longValue()).toString());
			reuniones.add(r);
		}
		for (Object o : (List<Object>) seed.get("noticias")) {
			Map<String, Object> n = (Map<String, Object>) o;
			n.put("fecha", momento(n.remove("dia"), "09:00"));
			noticias.add(n);
		}
	}

	/** org.json's objects and arrays as the state's LinkedHashMap and ArrayList. */
	static Object plano(Object o) {
		if (o instanceof JSONObject) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
				String clave = k.next();
				m.put(clave, plano(((JSONObject) o).opt(clave)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			List<Object> l = lista();
			for (int i = 0; i < ((JSONArray) o).length(); i++) {
				l.add(plano(((JSONArray) o).opt(i)));
			}
			return l;
		}
		return o;
	}

	/** Unix seconds of day `dia` (days from today) at `hora` (HH:mm), local time. */
	static long momento(Object dia, String hora) {
		return LocalDate.now().plusDays(((Number) dia).longValue()).atTime(LocalTime.parse(hora))
				.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	static String img(String nombre) {
		return nombre.isEmpty() ? "" : "/img/" + nombre + ".png";
	}

	// ---------------------------------------------------------------- HTTP

	static final class Peticion {
		String ruta;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> ficheros = new HashMap<String, byte[]>();
		final Map<String, String> nombresFichero = new HashMap<String, String>();
		String sesion, nuevaSesion;

		/** The parameter, or null when it is missing or empty. */
		String p(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? null : v;
		}
	}

	static final class Respuesta {
		final int estado;
		final String tipo;
		final byte[] cuerpo;

		Respuesta(int estado, String tipo, byte[] cuerpo) {
			this.estado = estado;
			this.tipo = tipo;
			this.cuerpo = cuerpo;
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		Respuesta res;
		try {
			Peticion r = leer(ex);
			synchronized (this) {
				res = atender(r);
			}
			if (r.nuevaSesion != null) {
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.nuevaSesion + "; Path=/");
			}
		} catch (Exception e) {
			res = json(500, ko("-2", "Error del servidor: " + e));
		}
		ex.getResponseHeaders().set("Content-Type", res.tipo);
		ex.sendResponseHeaders(res.estado, res.cuerpo.length == 0 ? -1 : res.cuerpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(res.cuerpo);
		out.close();
	}

	private Peticion leer(HttpExchange ex) throws IOException {
		Peticion r = new Peticion();
		r.ruta = ex.getRequestURI().getPath();
		String consulta = ex.getRequestURI().getRawQuery();
		formulario(consulta == null ? new byte[0] : consulta.getBytes(StandardCharsets.UTF_8), null, r);
		for (String c : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String par : c.split(";")) {
				if (par.trim().startsWith(COOKIE + "=")) {
					r.sesion = par.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		byte[] cuerpo = ex.getRequestBody().readAllBytes();
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		tipo = tipo == null ? "" : tipo;
		if (tipo.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			multipart(cuerpo, atributo(tipo, "boundary"), r);
		} else if (cuerpo.length > 0) {
			formulario(cuerpo, atributo(tipo, "charset"), r);
		}
		return r;
	}

	/** The value of `nombre=` in a header such as Content-Type or Content-Disposition, unquoted. */
	private static String atributo(String cabecera, String nombre) {
		for (String parte : cabecera.split(";")) {
			String t = parte.trim();
			if (t.toLowerCase(Locale.ROOT).startsWith(nombre + "=")) {
				t = t.substring(nombre.length() + 1);
				return t.startsWith("\"") && t.endsWith("\"") && t.length() > 1 ? t.substring(1, t.length() - 1) : t;
			}
		}
		return null;
	}

	private static void formulario(byte[] datos, String juego, Peticion r) {
		for (String par : new String(datos, StandardCharsets.ISO_8859_1).split("&")) {
			int igual = par.indexOf('=');
			if (!par.isEmpty()) {
				r.p.put(decodificar(igual < 0 ? par : par.substring(0, igual), juego),
						decodificar(igual < 0 ? "" : par.substring(igual + 1), juego));
			}
		}
	}

	/** %XX and + undone to bytes, then read in the declared charset, or else UTF-8 when valid, else ISO-8859-1. */
	private static String decodificar(String t, String juego) {
		return texto(URLDecoder.decode(t, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1), juego);
	}

	static String texto(byte[] b, String juego) {
		if (juego != null) {
			return new String(b, Charset.forName(juego));
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
		} catch (java.nio.charset.CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	private static void multipart(byte[] cuerpo, String limite, Peticion r) {
		byte[] delim = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
		int pos = buscar(cuerpo, delim, 0);
		while (pos >= 0) {
			int inicio = pos + delim.length;
			if (inicio + 1 >= cuerpo.length || (cuerpo[inicio] == '-' && cuerpo[inicio + 1] == '-')) {
				return;
			}
			inicio += 2;
			int siguiente = buscar(cuerpo, delim, inicio);
			int finCabeceras = buscar(cuerpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
			if (siguiente < 0 || finCabeceras < 0) {
				return;
			}
			String nombre = null, fichero = null, juego = null;
			for (String linea : new String(cuerpo, inicio, finCabeceras - inicio, StandardCharsets.ISO_8859_1).split("\r\n")) {
				String l = linea.toLowerCase(Locale.ROOT);
				if (l.startsWith("content-disposition:")) {
					nombre = atributo(linea, "name");
					fichero = atributo(linea, "filename");
				} else if (l.startsWith("content-type:")) {
					juego = atributo(linea, "charset");
				}
			}
			byte[] contenido = Arrays.copyOfRange(cuerpo, finCabeceras + 4, siguiente - 2);
			if (nombre != null && fichero != null) {
				r.ficheros.put(nombre, contenido);
				r.nombresFichero.put(nombre, fichero);
			} else if (nombre != null) {
				r.p.put(nombre, texto(contenido, juego));
			}
			pos = siguiente;
		}
	}

	private static int buscar(byte[] en, byte[] que, int desde) {
		fuera: for (int i = desde; i <= en.length - que.length; i++) {
			for (int j = 0; j < que.length; j++) {
				if (en[i + j] != que[j]) {
					continue fuera;
				}
			}
			return i;
		}
		return -1;
	}

	static Respuesta json(int estado, Object o) {
		return new Respuesta(estado, "application/json; charset=utf-8", JSONObject.wrap(o).toString().getBytes(StandardCharsets.UTF_8));
	}

	static Respuesta documento(String tipo, String t) {
		return new Respuesta(200, tipo + "; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> ok(List<Object> datos) {
		return mapa("response", mapa("result", "OK", "code", "0", "message", ""), "data", datos);
	}

	static Map<String, Object> ko(String codigo, String mensaje) {
		return mapa("response", mapa("result", "KO", "code", codigo, "message", mensaje), "data", lista());
	}

	/** A reply for action endpoints: the app only checks the result, or that data is there. */
	static Map<String, Object> hecho() {
		return ok(lista("OK"));
	}

	Respuesta atender(Peticion r) throws IOException {
		String ruta = r.ruta;
		if (ruta.startsWith("/img/")) {
			return new Respuesta(200, "image/png", png(ruta));
		}
		if (ruta.startsWith("/uploads/")) {
			byte[] b = subidas.get(ruta.substring(9));
			String n = ruta.toLowerCase(Locale.ROOT);
			return b == null ? json(404, ko("404", "No existe " + ruta))
					: new Respuesta(200, n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", b);
		}
		if (ruta.equals("/rss")) {
			return documento("application/rss+xml", rss());
		}
		if (ruta.equals("/directions")) {
			return json(200, ruta(r.p("origin"), r.p("destination")));
		}
		if (ruta.equals("/admin/apirest/login/logIn")) {
			return json(200, sesionAplicacion(r));
		}
		Object o = ruta.startsWith("/apirest/") ? api(ruta.substring(8), r) : null;
		return o == null ? json(404, ko("404", "No existe " + ruta)) : json(200, o);
	}

	private Object api(String ruta, Peticion r) {
		switch (ruta) {
		case "/login/logInB2b": return logIn(r);
		case "/login/addAppid": return addAppid(r);
		case "/login/enviarEmailValidacion": return enviarValidacion(r);
		case "/login/signUpB2b": return signUp(r);
		case "/usuario/recuperarPwd": return recuperar(r);
		case "/usuario/cerrarsession": return cerrarSesion(r);
		case "/empresa/getListB2b": return listaEmpresas();
		case "/usuario/updateUserInfo": return actualizarPerfil(r);
		case "/usuario/getTags": return buscarEtiquetas(r);
		case "/usuario/updateUserAvatar": return subir(r, "imagen", "avatar");
		case "/usuario/updateUserCV": return subir(r, "curriculum", "curriculum");
		case "/business/getListB2b": return directorio(r);
		case "/business/get": return empresa(r);
		case "/business/getProfesional": return profesional(r);
		case "/business/getCatalogo": return catalogo(r);
		case "/empresa/getEventos": return eventosEmpresa(r);
		case "/evento/putEventoUser": return cambiarAgenda(r);
		case "/evento/getMisEventos": return misEventos(r);
		case "/reunion/newReunion": return nuevaReunion(r);
		case "/reunion/misReuniones": return misReuniones(r);
		case "/reunion/get": return reunion(r);
		case "/business/getCloudTag": return nubeEtiquetas();
		case "/business/getListB2bxTag": return porEtiqueta(r);
		case "/usuario/misConversaciones": return conversaciones(r);
		case "/usuario/putMensaje": return enviarMensaje(r, "u");
		case "/business/putMensaje": return enviarMensaje(r, "e");
		case "/usuario/misMensajes": return mensajesNuevos(r, "u", r.p("idOtro"));
		case "/business/misMensajes": return mensajesNuevos(r, "e", r.p("idtienda"));
		case "/muro/getMuro": return muro(r);
		case "/experiencia/newExperiencia": return nuevoPost(r);
		case "/notificacion/get": return misNotificaciones(r);
		case "/notificacion/marcarLeido": return tocarNotificacion(r, false);
		case "/notificacion/delete": return tocarNotificacion(r, true);
		case "/notificacion/deleteAll": return borrarNotificaciones(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object logIn(Peticion r) {
		Map<String, Object> u = usuarioPorEmail(r.p("email"));
		if (u == null || r.p("pwd") == null || !md5(r.p("pwd")).equalsIgnoreCase(s(u, "pwd"))) {
			return ko("1", "Correo o contraseña incorrectos.");
		}
		if (!apps(u).contains(r.p("appid") == null ? "2" : r.p("appid"))) {
			return ko("13", "Ya tienes una cuenta con este correo en otra aplicación. ¿Quieres usarla también aquí?");
		}
		if (!"1".equals(s(u, "activation"))) {
			return ko("14", "Tu cuenta todavía no está validada.");
		}
		abrirSesion(r, u);
		return ok(lista(perfil(u)));
	}

	/** The session login (SoftLog): the user by email (uname) plus the application secret, no password. */
	private Object sesionAplicacion(Peticion r) {
		Map<String, Object> u = usuarioPorEmail(r.p("uname"));
		if (u == null || !SECRETO.equals(r.p("application"))) {
			return ko("1", "Sesión no válida.");
		}
		abrirSesion(r, u);
		return ok(lista(perfil(u)));
	}

	private void abrirSesion(Peticion r, Map<String, Object> u) {
		if (r.sesion != null && s(u, "id").equals(sesiones.get(r.sesion))) {
			return;
		}
		r.nuevaSesion = UUID.randomUUID().toString();
		sesiones.put(r.nuevaSesion, s(u, "id"));
	}

	/** The user as logInB2b returns it (ComprobarContrasena.rellenarRespuesta). */
	private Map<String, Object> perfil(Map<String, Object> u) {
		List<Object> nombresTags = lista();
		for (String id : cadenas(u, "tags")) {
			nombresTags.add(s(porId(etiquetas, id), "name"));
		}
		return mapa("id", s(u, "id"), "name", s(u, "name"), "username", s(u, "apellido"), "activation", s(u, "activation"),
				"b2b", lista(mapa("empresa", s(u, "empresa"), "thumb", s(u, "thumb").isEmpty() ? "no" : url(s(u, "thumb")), "calle", s(u, "calle"),
						"numero", s(u, "numero"), "ciudad", s(u, "ciudad"), "titulacion", s(u, "titulacion"),
						"experiencia", s(u, "experiencia"))),
				"tags", nombresTags,
				"cv", s(u, "cv").isEmpty() ? lista() : lista(mapa("curriculum", url(s(u, "cv")))),
				"app", lista(mapa("movil", s(u, "movil"))));
	}

	private Object addAppid(Peticion r) {
		Map<String, Object> u = usuarioPorEmail(r.p("email"));
		if (u == null) {
			return ko("1", "No existe ninguna cuenta con ese correo.");
		}
		String app = r.p("appid") == null ? "2" : r.p("appid");
		if (!apps(u).contains(app)) {
			apps(u).add(app);
		}
		return hecho();
	}

	private Object enviarValidacion(Peticion r) {
		Map<String, Object> u = usuarioPorEmail(r.p("email"));
		if (u == null) {
			return ko("1", "No existe ninguna cuenta con ese correo.");
		}
		correo(s(u, "email"), "validacion");
		return hecho();
	}

	private void correo(String para, String tipo) {
		correos.add(mapa("para", para, "tipo", tipo));
	}

	private Object signUp(Peticion r) {
		String email = r.p("email");
		if (email == null || r.p("pwd") == null) {
			return ko("-2", "Faltan el correo o la contraseña.");
		}
		String app = r.p("appid") == null ? "2" : r.p("appid");
		Map<String, Object> u = usuarioPorEmail(email);
		if (u != null) {
			return apps(u).contains(app) ? ko("1", "Ese correo ya está registrado.")
					: ko("-1", "Ya tienes una cuenta con este correo en otra aplicación. ¿Quieres usarla también aquí?");
		}
		u = mapa("id", nuevoId(usuarios), "email", email, "pwd", md5(r.p("pwd")), "name", texto(r, "nombre"),
				"apellido", texto(r, "apellido"), "activation", "1", "apps", lista(app), "empresa", texto(r, "empresa"),
				"thumb", "", "calle", "", "numero", "", "ciudad", "", "titulacion", "", "experiencia", "",
				"movil", texto(r, "telefono"), "sexo", texto(r, "sexo"), "tags", lista(), "cv", "");
		usuarios.add(u);
		return hecho();
	}

	private Object recuperar(Peticion r) {
		Map<String, Object> u = usuarioPorEmail(r.p("correo"));
		if (u == null) {
			return ko("1", "No existe ninguna cuenta con ese correo.");
		}
		correo(s(u, "email"), "recuperar");
		return hecho();
	}

	private Object cerrarSesion(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		sesiones.remove(r.sesion);
		return hecho();
	}

	private Object listaEmpresas() {
		List<Object> l = lista();
		for (Map<String, Object> e : empresas) {
			l.add(mapa("id", s(e, "id"), "nombre", s(e, "nombre"), "direccion", s(e, "direccion")));
		}
		return ok(l);
	}

	// ---------------------------------------------------------------- profile

	private Object actualizarPerfil(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		if (r.p("newPassword") != null) {
			if (r.p("oldPassword") == null || !r.p("oldPassword").equalsIgnoreCase(s(u, "pwd"))) {
				return ko("2", "La contraseña actual no es correcta.");
			}
			u.put("pwd", r.p("newPassword").toLowerCase(Locale.ROOT));
		}
		for (String k : new String[] { "nombre", "apellido", "empresa", "calle", "numero", "ciudad", "titulacion", "experiencia", "telefono" }) {
			if (r.p.get(k) != null) {
				u.put(k.equals("nombre") ? "name" : k.equals("telefono") ? "movil" : k, r.p.get(k));
			}
		}
		if (r.p.get("taguser") != null) {
			// taguser: the chosen names as ["java", "php"] (ArrayList.toString of quoted names), or "".
			List<Object> ids = lista();
			String t = r.p.get("taguser").trim().replaceAll("^\\[|\\]$", "");
			for (String nombre : t.split(",")) {
				nombre = nombre.trim().replaceAll("^\"|\"$", "").trim();
				if (nombre.isEmpty()) {
					continue;
				}
				Map<String, Object> tag = null;
				for (Map<String, Object> e : etiquetas) {
					if (s(e, "name").equalsIgnoreCase(nombre)) {
						tag = e;
					}
				}
				if (tag == null) {
					tag = mapa("id", nuevoId(etiquetas), "name", nombre);
					etiquetas.add(tag);
				}
				if (!ids.contains(s(tag, "id"))) {
					ids.add(s(tag, "id"));
				}
			}
			u.put("tags", ids);
		}
		return hecho();
	}

	private Object buscarEtiquetas(Peticion r) {
		// cadena is the whole token field (earlier tokens, commas); the word being typed is the last part.
		String cadena = r.p.getOrDefault("cadena", "");
		String prefijo = cadena.substring(cadena.lastIndexOf(',') + 1).trim().toLowerCase(Locale.ROOT);
		List<Object> l = lista();
		for (Map<String, Object> e : etiquetas) {
			if (!prefijo.isEmpty() && s(e, "name").toLowerCase(Locale.ROOT).startsWith(prefijo)) {
				l.add(mapa("id", s(e, "id"), "name", s(e, "name")));
			}
		}
		return ok(l);
	}

	/** Avatar (part imagen, key avatar) or CV (part curriculum, key curriculum) of the user `userid`. */
	private Object subir(Peticion r, String parte, String clave) {
		Map<String, Object> u = yo(r);
		byte[] datos = r.ficheros.get(parte);
		if (u == null || datos == null) {
			return ko("1", u == null ? "Usuario desconocido." : "No llegó ningún fichero.");
		}
		String original = r.nombresFichero.get(parte);
		String ext = original != null && original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
		String nombre = clave + "-" + s(u, "id") + "-" + (subidas.size() + 1) + ext.toLowerCase(Locale.ROOT);
		subidas.put(nombre, datos);
		u.put(clave.equals("avatar") ? "thumb" : "cv", "/uploads/" + nombre);
		return ok(lista(mapa(clave, url("/uploads/" + nombre))));
	}

	// ---------------------------------------------------------------- directory

	/** Validated users of this app, except the one asking: the professionals. */
	private List<Map<String, Object>> profesionales(Peticion r) {
		Map<String, Object> yo = yo(r);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : usuarios) {
			if ("1".equals(s(u, "activation")) && apps(u).contains("2") && u != yo) {
				l.add(u);
			}
		}
		return l;
	}

	private Map<String, Object> filaProfesional(Map<String, Object> u) {
		return mapa("id", s(u, "id"), "nombre", nombreCompleto(u), "tipo", "1", "imagen", imagenes(avatar(u)));
	}

	private Map<String, Object> filaEmpresa(Map<String, Object> e) {
		return mapa("id", s(e, "id"), "nombre", s(e, "nombre"), "tipo", "2", "imagen", imagenes(s(e, "imagen")));
	}

	private Object directorio(Peticion r) {
		List<Object> l = lista();
		if ("2".equals(r.p("filtro"))) {
			for (Map<String, Object> e : empresas) {
				l.add(filaEmpresa(e));
			}
		} else {
			for (Map<String, Object> u : profesionales(r)) {
				l.add(filaProfesional(u));
			}
		}
		return ok(pagina(l, r));
	}

	private static List<Object> pagina(List<Object> todo, Peticion r) {
		int pag = r.p("pag") == null ? 1 : Math.max(1, Integer.parseInt(r.p("pag")));
		int desde = Math.min(todo.size(), (pag - 1) * POR_PAGINA);
		return new ArrayList<Object>(todo.subList(desde, Math.min(todo.size(), desde + POR_PAGINA)));
	}

	private Object empresa(Peticion r) {
		Map<String, Object> e = porId(empresas, r.p("sitioid"));
		if (e == null) {
			return ko("1", "No existe esa empresa.");
		}
		return ok(lista(mapa("id", s(e, "id"), "nombre", s(e, "nombre"), "imagen", imagenes(s(e, "imagen")),
				"direccion", s(e, "direccion"), "descripcion", s(e, "descripcion"), "email", s(e, "email"),
				"tlf", s(e, "telefono"), "latitude", s(e, "latitud"), "longitude", s(e, "longitud"))));
	}

	private Object profesional(Peticion r) {
		Map<String, Object> u = porId(usuarios, r.p("sitioid"));
		if (u == null || !"1".equals(s(u, "activation"))) {
			return ko("1", "No existe ese profesional.");
		}
		return ok(lista(mapa("calle", s(u, "calle"), "numero", s(u, "numero"),
				"ciudad", s(u, "ciudad"), "titulacion", s(u, "titulacion"), "experiencia", s(u, "experiencia"),
				"movil", s(u, "movil"), "imagen", imagenes(avatar(u)), "empresa", s(u, "empresa"))));
	}

	@SuppressWarnings("unchecked")
	private Object catalogo(Peticion r) {
		Map<String, Object> e = porId(empresas, r.p("idtienda"));
		if (e == null) {
			return ko("1", "No existe esa empresa.");
		}
		List<Object> l = lista();
		for (Object o : (List<Object>) e.get("catalogo")) {
			Map<String, Object> c = (Map<String, Object>) o;
			List<Object> productos = lista();
			for (Object p : (List<Object>) c.get("productos")) {
				Map<String, Object> pr = (Map<String, Object>) p;
				productos.add(mapa("product_id", s(pr, "product_id"), "title", s(pr, "title"),
						"description", s(pr, "description"), "imagen", url(s(pr, "imagen"))));
			}
			l.add(mapa("id", s(c, "id"), "nombre", s(c, "nombre"), "imagen", url(s(c, "imagen")), "productos", productos));
		}
		return ok(l);
	}

	// ---------------------------------------------------------------- events and agenda

	/** Sorts by a number key (unix seconds), oldest first or newest first. */
	static List<Map<String, Object>> ordenar(List<Map<String, Object>> l, final String clave, final boolean recientes) {
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = Long.compare(num(a, clave), num(b, clave));
				return recientes ? -c : c;
			}
		});
		return l;
	}

	private Object eventosEmpresa(Peticion r) {
		if (porId(empresas, r.p("tiendaid")) == null) {
			return ko("1", "No existe esa empresa.");
		}
		List<Map<String, Object>> suyos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ev : eventos) {
			if (s(ev, "empresa").equals(r.p("tiendaid"))) {
				suyos.add(ev);
			}
		}
		List<Object> l = lista();
		for (Map<String, Object> ev : ordenar(suyos, "inicio", false)) {
			// inicio is shown as it comes (FichaEvento's text date), not as a number here.
			l.add(mapa("id", s(ev, "id"), "titulo", s(ev, "titulo"), "texto", s(ev, "texto"),
					"inicio", fecha(((Number) ev.get("inicio")).longValue()), "imagenes", imagenes(s(ev, "imagen"))));
		}
		return ok(l);
	}

	private Object cambiarAgenda(Peticion r) {
		Map<String, Object> u = yo(r);
		Map<String, Object> ev = porId(eventos, r.p("eventoid"));
		if (u == null || ev == null) {
			return ko("1", u == null ? "No hay sesión." : "No existe ese evento.");
		}
		if (!agenda.containsKey(s(u, "id"))) {
			agenda.put(s(u, "id"), new ArrayList<String>());
		}
		List<String> suya = agenda.get(s(u, "id"));
		if (suya.remove(s(ev, "id"))) {
			return ok(lista("DELETE OK"));
		}
		suya.add(s(ev, "id"));
		return ok(lista("INSERT OK"));
	}

	private Object misEventos(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		List<Map<String, Object>> suyos = new ArrayList<Map<String, Object>>();
		for (String id : agenda.getOrDefault(s(u, "id"), new ArrayList<String>())) {
			suyos.add(porId(eventos, id));
		}
		List<Object> l = lista();
		for (Map<String, Object> ev : ordenar(suyos, "inicio", false)) {
			l.add(mapa("id", s(ev, "id"), "titulo", s(ev, "titulo"), "sitio", s(porId(empresas, s(ev, "empresa")), "nombre"),
					"descripcion", s(ev, "texto"), "inicio", s(ev, "inicio"), "imagenes", imagenes(s(ev, "imagen"))));
		}
		return ok(l);
	}

	// ---------------------------------------------------------------- meetings and tags

	private Object nuevaReunion(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null || porId(empresas, r.p("tiendaid")) == null) {
			return ko("1", u == null ? "No hay sesión." : "Elige una empresa.");
		}
		reuniones.add(mapa("id", nuevoId(reuniones), "usuario", s(u, "id"), "empresa", r.p("tiendaid"),
				"titulo", texto(r, "titulo"), "detalle", texto(r, "detalle"), "dia", texto(r, "dia"), "hora", texto(r, "hora"),
				"estado", "0", "observaciones", ""));
		return hecho();
	}

	private Map<String, Object> filaReunion(Map<String, Object> m) {
		Map<String, Object> e = porId(empresas, s(m, "empresa"));
		return mapa("id", s(m, "id"), "titulo", s(m, "titulo"), "dia", s(m, "dia"), "hora", s(m, "hora"),
				"estado", s(m, "estado"), "detalle", s(m, "detalle"), "observaciones", s(m, "observaciones"),
				"empresa", s(e, "nombre"), "direccion", s(e, "direccion"));
	}

	private Object misReuniones(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		List<Object> l = lista();
		for (Map<String, Object> m : reuniones) {
			if (s(m, "usuario").equals(s(u, "id"))) {
				l.add(filaReunion(m));
			}
		}
		return ok(l);
	}

	private Object reunion(Peticion r) {
		Map<String, Object> u = yo(r);
		Map<String, Object> m = porId(reuniones, r.p("reunionid"));
		if (m == null || u == null || !s(m, "usuario").equals(s(u, "id"))) {
			return ko("1", "No existe esa reunión.");
		}
		return ok(lista(filaReunion(m)));
	}

	private Object nubeEtiquetas() {
		List<Object> l = lista();
		for (Map<String, Object> t : etiquetas) {
			int cuantos = conEtiqueta(empresas, s(t, "id")).size() + conEtiqueta(profesionales(new Peticion()), s(t, "id")).size();
			if (cuantos > 0) {
				l.add(mapa("id", s(t, "id"), "name", s(t, "name"), "count", String.valueOf(cuantos)));
			}
		}
		return ok(l);
	}

	private List<Map<String, Object>> conEtiqueta(List<Map<String, Object>> de, String tag) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : de) {
			if (cadenas(m, "tags").contains(tag)) {
				l.add(m);
			}
		}
		return l;
	}

	private Object porEtiqueta(Peticion r) {
		List<Object> l = lista();
		for (Map<String, Object> e : conEtiqueta(empresas, r.p("tagid"))) {
			l.add(filaEmpresa(e));
		}
		for (Map<String, Object> u : conEtiqueta(profesionales(r), r.p("tagid"))) {
			l.add(filaProfesional(u));
		}
		return ok(pagina(l, r));
	}

	// ---------------------------------------------------------------- chat

	private Object conversaciones(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		String yo = s(u, "id");
		Map<String, Map<String, Object>> ultimo = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> m : mensajes) {
			if (!"u".equals(m.get("autorTipo")) || !"u".equals(m.get("paraTipo"))) {
				continue;
			}
			String otro = s(m, "autor").equals(yo) ? s(m, "para") : s(m, "para").equals(yo) ? s(m, "autor") : null;
			Map<String, Object> antes = otro == null ? null : ultimo.get(otro);
			if (otro != null && (antes == null || num(antes, "fecha") <= num(m, "fecha"))) {
				ultimo.put(otro, m);
			}
		}
		List<Object> l = lista();
		for (Map<String, Object> m : ordenar(new ArrayList<Map<String, Object>>(ultimo.values()), "fecha", true)) {
			String otro = s(m, "autor").equals(yo) ? s(m, "para") : s(m, "autor");
			Map<String, Object> o = porId(usuarios, otro);
			l.add(mapa("id", otro, "nombre", nombreCompleto(o), "mensaje", s(m, "texto"), "avatar", url(avatar(o)),
					"fecha", fecha(num(m, "fecha"))));
		}
		return ok(l);
	}

	/** tipoPara "u": to a user (who then gets a type-14 notification); "e": to a company. */
	private Object enviarMensaje(Peticion r, String tipoPara) {
		Map<String, Object> u = yo(r) != null ? yo(r) : porId(usuarios, r.p("idautor"));
		Map<String, Object> para = porId("u".equals(tipoPara) ? usuarios : empresas, r.p("idpara"));
		if (u == null || para == null || r.p.get("msg") == null) {
			return ko("1", u == null ? "No hay sesión." : "Destinatario desconocido.");
		}
		Map<String, Object> m = mapa("id", nuevoId(mensajes), "autor", s(u, "id"), "autorTipo", "u", "para", s(para, "id"),
				"paraTipo", tipoPara, "texto", r.p.get("msg"), "fecha", Instant.now().getEpochSecond(), "entregado", Boolean.FALSE);
		mensajes.add(m);
		if ("u".equals(tipoPara)) {
			notificaciones.add(mapa("id", nuevoId(notificaciones), "usuario", s(para, "id"), "tipo", "14",
					"recursoid", s(u, "id"), "recursoid2", s(m, "id"), "mensaje", s(m, "texto"), "leido", 0L));
		}
		return hecho();
	}

	/** Messages from `otro` (a user "u" or a company "e") to this user not yet fetched; they then count as fetched. */
	private Object mensajesNuevos(Peticion r, String tipoOtro, String otro) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		List<Object> l = lista();
		for (Map<String, Object> m : mensajes) {
			if (tipoOtro.equals(m.get("autorTipo")) && s(m, "autor").equals(otro) && "u".equals(m.get("paraTipo"))
					&& s(m, "para").equals(s(u, "id")) && !Boolean.TRUE.equals(m.get("entregado"))) {
				m.put("entregado", Boolean.TRUE);
				String foto = "u".equals(tipoOtro) ? avatar(porId(usuarios, otro)) : s(porId(empresas, otro), "imagen");
				l.add(mapa("idautor", otro, "idpara", s(u, "id"), "mensaje", s(m, "texto"), "fecha", fecha(num(m, "fecha")),
						"avatar", url(foto)));
			}
		}
		return ok(l);
	}

	// ---------------------------------------------------------------- wall

	private Object muro(Peticion r) {
		long fecha = r.p("fecha") == null ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
				: Long.parseLong(r.p("fecha"));
		boolean anterior = "1".equals(r.p("anterior"));
		String filtro = r.p("filtro") == null ? "0" : r.p("filtro");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (!"9".equals(filtro)) {
			for (Map<String, Object> p : posts) {
				Map<String, Object> autor = porId(usuarios, s(p, "autor"));
				items.add(mapa("tipo", "8", "id", s(p, "id"), "titulo", s(p, "titulo"), "descripcion", s(p, "texto"),
						"nombreautor", nombreCompleto(autor), "avatar", url(avatar(autor)), "imagenes", imagenes(s(p, "imagen")),
						"cuando", p.get("fecha")));
			}
		}
		if (!"8".equals(filtro)) {
			for (Map<String, Object> ev : eventos) {
				Map<String, Object> e = porId(empresas, s(ev, "empresa"));
				items.add(mapa("tipo", "9", "id", s(ev, "id"), "titulo", s(ev, "titulo"), "descripcion", s(ev, "texto"),
						"sitio", s(e, "nombre"), "inicio", s(ev, "inicio"), "imagenes", imagenes(s(ev, "imagen")),
						"avatar", imagenes(s(e, "imagen")), "cuando", ev.get("inicio")));
			}
		}
		List<Object> l = lista();
		for (Map<String, Object> m : ordenar(items, "cuando", true)) {
			long t = num(m, "cuando");
			if (anterior ? t <= fecha : t >= fecha && t < fecha + 86400) {
				m.remove("cuando");
				l.add(m);
			}
		}
		return ok(pagina(l, r));
	}

	private Object nuevoPost(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("1", "Usuario desconocido.");
		}
		String id = nuevoId(posts);
		String imagen = "";
		if (r.ficheros.get("imagen") != null) {
			subidas.put("post-" + id + ".jpg", r.ficheros.get("imagen"));
			imagen = "/uploads/post-" + id + ".jpg";
		}
		posts.add(mapa("id", id, "autor", s(u, "id"), "empresa", texto(r, "recursoid"), "titulo", texto(r, "titulo"),
				"texto", texto(r, "texto"), "imagen", imagen, "fecha", Instant.now().getEpochSecond()));
		return hecho();
	}

	// ---------------------------------------------------------------- notifications

	private Object misNotificaciones(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		List<Object> l = lista();
		for (int i = notificaciones.size() - 1; i >= 0; i--) {
			Map<String, Object> n = notificaciones.get(i);
			if (!s(n, "usuario").equals(s(u, "id"))) {
				continue;
			}
			// Who it is about: the other user (14), the company (12) or the meeting's company (13).
			String tipo = s(n, "tipo");
			Map<String, Object> otro = tipo.equals("14") ? porId(usuarios, s(n, "recursoid")) : null;
			Map<String, Object> e = tipo.equals("12") ? porId(empresas, s(n, "recursoid"))
					: tipo.equals("13") ? porId(empresas, s(porId(reuniones, s(n, "recursoid")), "empresa")) : null;
			String foto = otro != null ? avatar(otro) : s(e, "imagen");
			l.add(mapa("id", Long.parseLong(s(n, "id")), "tipo", tipo, "mensaje", s(n, "mensaje"),
					"userid", otro != null ? s(otro, "id") : "", "avatar", url(foto), "recursoid", s(n, "recursoid"),
					"recursoid2", s(n, "recursoid2"), "leido", (int) num(n, "leido"), "avatartienda", imagenes(foto),
					"nombretienda", otro != null ? nombreCompleto(otro) : s(e, "nombre")));
		}
		return ok(l);
	}

	private Object tocarNotificacion(Peticion r, boolean borrar) {
		Map<String, Object> u = yo(r);
		Map<String, Object> n = porId(notificaciones, r.p("notificacionid"));
		if (u == null || n == null || !s(n, "usuario").equals(s(u, "id"))) {
			return ko("1", "No existe esa notificación.");
		}
		if (borrar) {
			notificaciones.remove(n);
		} else {
			n.put("leido", 1L);
		}
		return hecho();
	}

	private Object borrarNotificaciones(Peticion r) {
		Map<String, Object> u = yo(r);
		if (u == null) {
			return ko("3", "No hay sesión.");
		}
		for (Iterator<Map<String, Object>> it = notificaciones.iterator(); it.hasNext();) {
			if (s(it.next(), "usuario").equals(s(u, "id"))) {
				it.remove();
			}
		}
		return hecho();
	}

	// ---------------------------------------------------------------- news, routes, images

	private String rss() {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Noticias B2B</title><link>" + base() + "/rss</link><description>Negocios en Panamá</description>\n");
		for (Map<String, Object> n : noticias) {
			// Each value is the element's first child: no blank before the CDATA (ListadoNoticias.getNode).
			x.append("<item><title>").append(xml(s(n, "titulo"))).append("</title><link>").append(base()).append("/noticias/")
					.append(s(n, "id")).append("</link><description><![CDATA[").append(s(n, "descripcion"))
					.append("]]></description><pubDate>")
					.append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(num(n, "fecha")).atZone(ZoneId.systemDefault())))
					.append("</pubDate></item>\n");
		}
		return x.append("</channel></rss>\n").toString();
	}

	/** Google Directions shape: one route, a straight line from origin to destination as an encoded polyline. */
	private static Map<String, Object> ruta(String origen, String destino) {
		try {
			// Only "lat,lng" pairs are read, so an address as origin, which the real Directions
			// API accepts, falls to the catch and gives empty routes. The reply also has no status
			// field and no overview_polyline, both of which a real Directions reply carries, and
			// each leg has a single step.
			String[] a = origen.split(","), b = destino.split(",");
			StringBuilder puntos = new StringBuilder();
			long lat = 0, lng = 0;
			for (String[] p : new String[][] { a, b }) {
				long la = Math.round(Double.parseDouble(p[0].trim()) * 1e5), lo = Math.round(Double.parseDouble(p[1].trim()) * 1e5);
				codificar(la - lat, puntos);
				codificar(lo - lng, puntos);
				lat = la;
				lng = lo;
			}
			return mapa("routes", lista(mapa("legs", lista(mapa("steps", lista(mapa("polyline", mapa("points", puntos.toString()))))))));
		} catch (RuntimeException e) {
			return mapa("routes", lista());
		}
	}

	private static void codificar(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** A small solid-colour PNG; the colour comes from the name. */
	private static byte[] png(String nombre) throws IOException {
		BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int color = Color.HSBtoRGB((nombre.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				im.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	Map<String, Object> yo(Peticion r) {
		String id = r.sesion == null ? null : sesiones.get(r.sesion);
		return porId(usuarios, id != null ? id : r.p("userid"));
	}

	public Map<String, Object> usuarioPorEmail(String email) {
		for (Map<String, Object> u : usuarios) {
			if (s(u, "email").equalsIgnoreCase(email == null ? "" : email.trim())) {
				return u;
			}
		}
		return null;
	}

	static Map<String, Object> porId(List<Map<String, Object>> l, String id) {
		for (Map<String, Object> m : l) {
			if (s(m, "id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	static String nuevoId(List<Map<String, Object>> l) {
		long max = 0;
		for (Map<String, Object> m : l) {
			max = Math.max(max, Long.parseLong(s(m, "id")));
		}
		return String.valueOf(max + 1);
	}

	@SuppressWarnings("unchecked")
	static List<String> cadenas(Map<String, Object> m, String k) {
		return (List<String>) m.get(k);
	}

	static List<String> apps(Map<String, Object> u) {
		return cadenas(u, "apps");
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static long num(Map<String, Object> m, String k) {
		return ((Number) m.get(k)).longValue();
	}

	static String texto(Peticion r, String k) {
		return r.p.getOrDefault(k, "");
	}

	static String nombreCompleto(Map<String, Object> u) {
		return (s(u, "name") + " " + s(u, "apellido")).trim();
	}

	/** The user's picture path, or the generic one. */
	static String avatar(Map<String, Object> u) {
		return s(u, "thumb").isEmpty() ? "/img/usuario.png" : s(u, "thumb");
	}

	String url(String ruta) {
		return ruta.isEmpty() || ruta.startsWith("http") ? ruta : base() + ruta;
	}

	/** [{"imagen": url}] for a picture path, [] for none. */
	List<Object> imagenes(String ruta) {
		return ruta.isEmpty() ? lista() : lista(mapa("imagen", url(ruta)));
	}

	static String fecha(long segundos) {
		return DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").format(Instant.ofEpochSecond(segundos).atZone(ZoneId.systemDefault()));
	}

	static String xml(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String md5(String t) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(t.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> mapa(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> lista(Object... v) {
		return new ArrayList<Object>(Arrays.asList(v));
	}
}
