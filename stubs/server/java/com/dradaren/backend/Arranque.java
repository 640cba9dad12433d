// The start (not a stand-in of outside code): runs the app under Robolectric against the backend stand-in.
package com.dradaren.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradaren.b2b.GCMIntentService;
import com.dradaren.b2b.MainActivity;
import com.dradaren.b2b.herramientas.Enumerados;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): runs the app under Robolectric, its host here, against the backend stand-in.
 * It launches MainActivity as the launcher does, plays the GCM system's part (hands the registration that
 * GCMRegistrar.register asked for to GCMIntentService) and prints what the screen then shows.
 * Run with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Backend backend = Backend.start(Integer.getInteger("puerto", 0), "stubs/server/seed.json");
		System.out.println("Servidor de prueba en " + apuntar(backend));

		Application app = RuntimeEnvironment.getApplication();
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
		Activity pantalla = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();

		Intent registro = shadowOf(app).getNextStartedService();
		if (registro != null) {
			System.out.println("GCM entrega el registro a " + registro.getComponent().getClassName());
			Robolectric.buildService(GCMIntentService.class, registro).create().startCommand(0, 1);
		}
		long limite = System.currentTimeMillis() + 20000;
		Intent siguiente;
		while ((siguiente = shadowOf(app).getNextStartedActivity()) != null || System.currentTimeMillis() < limite) {
			if (siguiente != null) {
				Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
				pantalla = Robolectric.buildActivity(clase, siguiente).setup().get();
				limite = System.currentTimeMillis() + 3000;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Pantalla: " + pantalla.getClass().getName());
		mostrar(pantalla.getWindow().getDecorView(), "  ");
		backend.stop();
	}

	/** Points the app's base URLs (Enumerados) at the backend stand-in and returns its base; the tests start so too. */
	public static String apuntar(Backend backend) {
		String base = "http://127.0.0.1:" + backend.getPort();
		Enumerados.UrlApiCodeIgniter = base + "/apirest";
		Enumerados.UrlEncabezado = base + "/";
		Enumerados.IpBs2 = base + "/smallshi/api";
		Enumerados.IpBs2Restaurante = base + "/business/api";
		Enumerados.UrlNoticias = base + "/rss";
		Enumerados.UrlRutas = base + "/directions";
		return base;
	}

	private static void mostrar(View vista, String sangria) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView) {
			TextView texto = (TextView) vista;
			String dice = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
			System.out.println(sangria + vista.getClass().getSimpleName() + ": " + dice);
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				mostrar(((ViewGroup) vista).getChildAt(i), sangria);
			}
		}
	}
}
