/*
 * Every request goes through peticion on HttpURLConnection, which uses the default CookieHandler
 * that the static block sets up. The JSON helpers parse the body, and datos turns a reply into its
 * data array. generarCookieThread logs in again on a worker thread, then calls a named method by
 * reflection on the main thread. Requests block, so callers must run them off the main thread.
 */
package com.dradaren.utils.webServices;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.utils.preferencias.CPreferencias;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Llamadas a la API REST (CodeIgniter). Todas comparten un mismo almacén de cookies, así la cookie
 * de sesión del login viaja en cada llamada posterior. Respuestas con el formato
 * {"response":{"result":"OK"|"KO","code":…,"message":…},"data":[…]}.
 */
public class CallsWebServices {

	private static CallsWebServices instancia;
	private static CookieManager cookies;
	public static BroadcastReceiver objBroadcast;

	static {
		// An existing default CookieManager is reused, so cookies set by other code share one
		// store. Otherwise a manager that accepts all cookies becomes the default.
		if (CookieHandler.getDefault() instanceof CookieManager) {
			cookies = (CookieManager) CookieHandler.getDefault();
		} else {
			cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(cookies);
		}
	}

	public static synchronized CallsWebServices getInstance() {
		if (instancia == null)
			instancia = new CallsWebServices();
		return instancia;
	}

	/**
	 * POST de los parámetros; devuelve "data" de una respuesta OK, null si KO o fallo.
	 */
	public static JSONArray postTOjsonCodeIgniter(Context context, String url, ArrayList<NameValuePair> params) {
		// Null here means the request failed, the body wasn't JSON, or the result wasn't OK.
		return datos(postTOjsonCodeIgniterDataResponse(context, url, params));
	}

	public static JSONArray postTOjsonCodeIgniter(Context context, String url, ArrayList<NameValuePair> params, boolean bandera) {
		return postTOjsonCodeIgniter(context, url, params);
	}

	/**
	 * GET; devuelve "data" de una respuesta OK, null si KO o fallo.
	 */
	public static JSONArray getTOjsonCodeIgniter(Context context, String url) {
		return datos(Utils.getJSONfromURL_GET(url));
	}

	/**
	 * POST de los parámetros; devuelve la respuesta entera, null si falla.
	 */
	public static JSONObject postTOjsonCodeIgniterDataResponse(Context context, String url, ArrayList<NameValuePair> params) {
		try {
			// Reads the body as UTF-8. Any failure, including a body that isn't JSON, gives null.
			return new JSONObject(new String(peticion(url, params, true), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST de los parámetros y guarda el cuerpo de la respuesta en rutaLocal.
	 */
	public static boolean callWSPostDownloadFile(String url, ArrayList<NameValuePair> params, String rutaLocal) {
		try {
			byte[] cuerpo = peticion(url, params, true);
			// The file is opened only after the whole body has arrived, so a failed request leaves
			// rutaLocal unchanged.
			FileOutputStream fos = new FileOutputStream(rutaLocal);
			fos.write(cuerpo);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Genera la cookie con un hilo secundario (login con los datos guardados por
	 * Utils.enviarParametrosGenerarCookie, si los hay) y después llama en el hilo principal al
	 * método público sin argumentos nombreMetodo de la clase nombreClase sobre objetivo.
	 */
	public static void generarCookieThread(final Activity activity, final String nombreClase, final String nombreMetodo, final Object objetivo) {
		// Runs on a worker thread because Android forbids network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CPreferencias cp = new CPreferencias(activity, MisPreferencias.NOMBREPREFERENCIAS);
				String application = cp.getString(Utils.APPLICATION_COOKIE);
				// Without saved application data no login is sent, but the method below is still
				// called.
				if (application != null) {
					new SoftLog(activity, cp.getString(MisPreferencias.EMAIL), cp.getString(Utils.APPID_COOKIE),
							application, cp.getString(MisPreferencias.ID_GOOGLE), Enumerados.UrlEncabezado).enviarCookie();
				}
				// Switches back to the main thread so the called method may touch views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// getMethod finds only public methods with no parameters, including
							// inherited ones. A missing class or method is just logged.
							Method metodo = Class.forName(nombreClase).getMethod(nombreMetodo);
							// también el método público de una clase interna privada (la tarea de ComprobarContrasena)
							metodo.setAccessible(true);
							metodo.invoke(objetivo);
						} catch (InvocationTargetException e) {
							// un fallo dentro del método se comporta como en una llamada directa
							if (e.getCause() instanceof RuntimeException)
								throw (RuntimeException) e.getCause();
							if (e.getCause() instanceof Error)
								throw (Error) e.getCause();
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	private static JSONArray datos(JSONObject respuesta) {
		if (respuesta == null)
			return null;
		JSONObject response = respuesta.optJSONObject("response");
		// The result is compared ignoring case, so "ok" also passes.
		if (response == null || !"OK".equalsIgnoreCase(response.optString("result")))
			return null;
		JSONArray data = respuesta.optJSONArray("data");
		// An OK reply with no data gives an empty array, which keeps null for failure only.
		return data != null ? data : new JSONArray();
	}

	/**
	 * POST de los parámetros si post, si no GET (el de Utils.getJSONfromURL_GET); devuelve el cuerpo
	 * de la respuesta.
	 */
	public static byte[] peticion(String url, ArrayList<NameValuePair> params, boolean post) throws IOException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(30000);
			if (post) {
				// Null params send an empty body; values are form-encoded as UTF-8.
				byte[] cuerpo = params == null ? new byte[0] : URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
				conexion.setRequestMethod("POST");
				conexion.setDoOutput(true);
				conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length sends the body in one piece with a Content-Length header instead
				// of in chunks.
				conexion.setFixedLengthStreamingMode(cuerpo.length);
				OutputStream os = conexion.getOutputStream();
				os.write(cuerpo);
				os.close();
			}
			// For an HTTP error status this throws IOException, so such replies reach callers as
			// null or false.
			InputStream in = conexion.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			while ((leidos = in.read(buffer)) > 0) {
				bos.write(buffer, 0, leidos);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// The connection is released in every case, including a failed read.
			conexion.disconnect();
		}
	}
}
