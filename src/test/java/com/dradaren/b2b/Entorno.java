/*
 * Each test gets a fresh backend from arrancar, which parar stops again. Screens are opened
 * through abrir so that parar can destroy them. esperar is the single wait loop: esperarToast and
 * siguiente build on it, and entrar chains abrir and siguiente to log in. Medios answers media
 * store queries and calls for tests that set ruta.
 */
package com.dradaren.b2b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradaren.b2b.muro.ControlMuro;

import com.dradaren.backend.Arranque;
import com.dradaren.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: starts the backend stand-in on a free port before each test and points the app at it; waits for background work. */
public abstract class Entorno {

	/** The screens a test opened: closed when it ends, so that no list of theirs goes on loading pages. */
	private static final List<ActivityController<?>> abiertas = new ArrayList<ActivityController<?>>();

	protected Backend backend;

	@Before
	public void arrancar() {
		backend = Backend.start(0, "stubs/server/seed.json");
		Arranque.apuntar(backend);
		// Clears cookies left by the previous test, since the app's requests share the default
		// CookieManager.
		if (CookieHandler.getDefault() instanceof CookieManager) {
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		}
	}

	@After
	public void parar() {
		// Closes the newest screens first and skips any already destroyed.
		for (int i = abiertas.size() - 1; i >= 0; i--) {
			try {
				if (!abiertas.get(i).get().isDestroyed()) {
					abiertas.get(i).pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// a screen that already let go of its receivers
			}
		}
		// The list is static, so it is emptied for the next test.
		abiertas.clear();
		backend.stop();
	}

	public static <T extends Activity> ActivityController<T> abrir(Class<T> clase, Intent intent) {
		// setup takes the screen through create, start and resume, as the system would before
		// showing it.
		ActivityController<T> pantalla = Robolectric.buildActivity(clase, intent).setup();
		abiertas.add(pantalla);
		return pantalla;
	}

	/** Idles the main looper until the condition holds, while background threads work; fails after 20 s. */
	public static void esperar(String que, Callable<Boolean> condicion) {
		long limite = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// Runs tasks posted to the main thread, such as runOnUiThread callbacks from
				// worker threads.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condicion.call())) {
					return;
				}
				if (System.currentTimeMillis() > limite) {
					throw new AssertionError("sin llegar: " + que);
				}
				// The pause gives background threads time to finish their requests.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// A timeout passes through unchanged; anything the condition throws is wrapped with
			// the label.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(que, e);
		}
	}

	/** Waits until the latest toast says that text. */
	public static void esperarToast(String texto) {
		esperar(texto, () -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the app to start the given screen and builds it from the Intent the app sent. */
	public static <T extends Activity> T siguiente(final Class<T> clase) {
		final Intent[] intent = new Intent[1];
		esperar(clase.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started intent off the queue, so intents for other
				// screens are dropped.
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName())) {
					intent[0] = i;
				}
				return intent[0] != null;
			}
		});
		// Built from the app's intent so its extras reach the new screen.
		return abrir(clase, intent[0]).get();
	}

	/** Logs in through the Login screen, as a user does, and returns the wall that opens. */
	public static ControlMuro entrar(String email, String clave) {
		Login login = abrir(Login.class, null).get();
		((EditText) login.findViewById(R.id.correo)).setText(email);
		((EditText) login.findViewById(R.id.contrasenia)).setText(clave);
		// The click runs the app's own login path; siguiente then waits for the wall screen it
		// starts.
		login.findViewById(R.id.login).performClick();
		return siguiente(ControlMuro.class);
	}

	/** The text a TextView shows. */
	public static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Writes a JPEG of that size to f, as the camera or the gallery leaves one, and returns f. */
	public static File foto(File f, int ancho, int alto) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Writes a blank bitmap of that size, compressed as JPEG at quality 90.
		Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The phone's media store: the gallery's image (column 1 is its path) and the scanner, which leaves the camera's file as it is. */
	public static class Medios extends ContentProvider {
		public String ruta;

		public Cursor query(Uri uri, String[] columnas, String filtro, String[] valores, String orden) {
			// Every query returns one row whatever the uri, with ruta in the DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, ruta });
			return c;
		}

		/**
		 * Ignores metodo and returns the file uri of the given path under EXTRA_STREAM.
		 */
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return b;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Inserts, deletes and updates change nothing.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String filtro, String[] valores) { return 0; }
		public int update(Uri uri, ContentValues v, String filtro, String[] valores) { return 0; }
	}
}
