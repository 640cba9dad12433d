/*
 * Gathers helpers used across the app: network and keyboard handling, toasts looked up by resource
 * name, the standard header, session-cookie preferences, image helpers delegated to
 * ImagenesTelefono, location and distance, pixel conversion, route URL building, HTTP JSON fetches
 * and MD5 hashing. None of the methods reads or writes fields, so a fresh Utils() can be made
 * wherever one is needed.
 */
package com.dradaren.b2b.herramientas;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.herramientasImagenes.ImagenesTelefono;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Utilidades comunes de la aplicación: conexión, mensajes, encabezado, imágenes, posición y rutas.
 */
public class Utils {

	/**
	 * Claves de preferencias con las que generarCookieThread vuelve a crear la sesión
	 * (el email va en MisPreferencias.EMAIL).
	 */
	public static final String APPID_COOKIE = "appid_cookie", APPLICATION_COOKIE = "application_cookie";

	/**
	 * Extensiones admitidas para el curriculum (extra "FORMAT_FILTER" de FileDialog).
	 */
	public static String[] filtroAdjuntos = {"pdf", "doc", "docx"};

	public boolean comprobarConexion(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Muestra el texto del recurso string llamado clave. Se publica en el hilo principal porque
	 * también se llama desde hilos secundarios (servicio GCM).
	 */
	public void mostrarMensaje(final Context context, String clave) {
		final String texto = getStringResourceByName(context, clave);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, texto, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public String getStringResourceByName(Context context, String nombre) {
		// getIdentifier returns 0 for a name with no string resource, and getString(0) then throws
		// Resources.NotFoundException, so the name must exist.
		int id = context.getResources().getIdentifier(nombre, "string", context.getPackageName());
		return context.getString(id);
	}

	/**
	 * Añade al contenedor el encabezado estándar: título y botón atrás que cierra la actividad.
	 */
	public void crearEncabezado(final Activity activity, LinearLayout contenedor, String titulo) {
		EncabezadoB2b encal = new EncabezadoB2b(activity);
		encal.titulo.setText(titulo);
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		// addView appends, so the header lands below any views already in contenedor; call this
		// before adding the content.
		contenedor.addView(encal);
	}

	public void OcultarTeclado(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText's window token tells the input method which window's keyboard to close;
		// flag 0 asks for no special behaviour.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Guarda los datos con los que CallsWebServices.generarCookieThread renueva la cookie de sesión.
	 */
	public void enviarParametrosGenerarCookie(Activity activity, String email, String appid, String application) {
		CPreferencias cp = new CPreferencias(activity, MisPreferencias.NOMBREPREFERENCIAS);
		cp.setString(MisPreferencias.EMAIL, email);
		cp.setString(APPID_COOKIE, appid);
		cp.setString(APPLICATION_COOKIE, application);
	}

	public Bitmap obtenerBitmapCamara(Uri uri, ContentResolver contentResolver) {
		// Each call uses a new ImagenesTelefono built with null, so no image state lives in Utils.
		return new ImagenesTelefono(null).obtenerBitmapCamara(uri, contentResolver);
	}

	public String DuplicarArchivo(FileInputStream fileinterno) {
		return new ImagenesTelefono(null).DuplicarArchivo(fileinterno);
	}

	public void RegristrarReferenciaDebilBitmap(Bitmap img, WeakHashMap<Bitmap, WeakReference<Bitmap>> objReferenciaDebilBitmaps) {
		new ImagenesTelefono(null).RegristrarReferenciaDebilBitmap(img, objReferenciaDebilBitmaps);
	}

	/**
	 * Última posición conocida: GPS y, si no hay, red. Puede devolver null.
	 */
	public static Location getPosicionActual(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read and no new fix is requested; a GPS fix wins whenever present,
		// even if a network fix is newer.
		Location localizacion = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (localizacion == null)
			localizacion = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return localizacion;
	}

	public static LatLng geoPointToLatLng(org.osmdroid.util.GeoPoint punto) {
		// Both types hold degrees, so the values pass through unchanged.
		return new LatLng(punto.getLatitude(), punto.getLongitude());
	}

	/**
	 * Distancia en km entre dos puntos (fórmula del haversine).
	 */
	public static int CalculationByDistanceKILOMETERS(org.osmdroid.util.GeoPoint inicio, org.osmdroid.util.GeoPoint fin) {
		double radio = 6371;
		double dLat = Math.toRadians(fin.getLatitude() - inicio.getLatitude());
		double dLon = Math.toRadians(fin.getLongitude() - inicio.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(inicio.getLatitude())) * Math.cos(Math.toRadians(fin.getLatitude()))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: two points one degree of latitude apart on the same meridian give c of about
		// 0.01745 rad, and 6371 times that is about 111.2 km, returned as 111.
		double c = 2 * Math.asin(Math.sqrt(a));
		// The cast truncates, so points less than 1 km apart give 0.
		return (int) (radio * c);
	}

	public static int getPixelsFromDp(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3 dp at
		// density 1.5 is 4.5, giving 5 instead of 4.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * URL de la petición de ruta en coche entre origen y destino.
	 */
	public static String makeURL(double sourcelat, double sourcelng, double destlat, double destlng) {
		StringBuilder urlString = new StringBuilder(Enumerados.UrlRutas);
		// append(double) uses Double.toString, so the decimal separator is always '.' whatever the
		// locale.
		urlString.append("?origin=").append(sourcelat).append(",").append(sourcelng);
		urlString.append("&destination=").append(destlat).append(",").append(destlng);
		urlString.append("&sensor=false&mode=driving&alternatives=true");
		return urlString.toString();
	}

	/**
	 * GET de la url y respuesta como JSONObject; null si falla.
	 */
	public static JSONObject getJSONfromURL_GET(String url) {
		try {
			// The response bytes are decoded as UTF-8 before parsing; network, encoding and JSON
			// errors all end in the null return, so callers must check for null.
			return new JSONObject(new String(CallsWebServices.peticion(url, null, false), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * MD5 en hexadecimal (minúsculas).
	 */
	public static String convertirMD5(String texto) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte non-negative and %02x pads it to two digits,
				// so -1 gives "ff" and 10 gives "0a"; the 16-byte digest becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null texto also throws inside the try, so it yields null as well.
			return null;
		}
	}

	/**
	 * Libera el contenido de una entidad HTTP (lo hace EntityUtils.consume de HttpCore).
	 */
	public static class EntityUtils {
		public static void consume(HttpEntity entity) throws IOException {
			org.apache.http.util.EntityUtils.consume(entity);
		}
	}
}
