/*
 * Tests of the wall's drawer, built on ControlMuro. Before each test a login opens the wall, and
 * the test keeps the drawer view and its notification list in fields. filas reads the rows on
 * screen as text after idling the main looper. cargar fills the list with a touch on the header,
 * and each test that reads notifications calls it first, because the list starts empty. abierta
 * takes the next started intent off the wall and checks its class, and esperarLeida waits for the
 * backend to flag a notification as read.
 */
package com.dradaren.b2b.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.agenda.ListadoAgenda;
import com.dradaren.b2b.chat.Chat;
import com.dradaren.b2b.menu_izquierda.Configurar;
import com.dradaren.b2b.objetos.Reunion;
import com.dradaren.b2b.reunion.FichaReunion;
import com.dradaren.b2b.reunion.MisReuniones;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wall's drawer (MenuIzquierda). */
@RunWith(RobolectricTestRunner.class)
public class MenuIzquierdaTest extends Entorno {
	/**
	 * The fields are set in abrirMenu. The first test replaces muro and lista with a new wall's.
	 */
	ControlMuro muro;
	View menu;
	ListView lista;

	@Before
	public void abrirMenu() {
		muro = entrar("ana@example.com", "secreto1");
		menu = muro.findViewById(R.id.menuizquierda);
		lista = (ListView) menu.findViewById(R.id.lista);
	}

	/** The notification rows as "author | type label | message". */
	List<String> filas() {
		// Lets pending layout and adapter updates reach the children before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> f = new ArrayList<String>();
		// Only rows that are laid out on screen are read.
		for (int i = 0; i < lista.getChildCount(); i++) {
			View v = lista.getChildAt(i);
			// A row with an empty type label reads with two spaces between the bars, as in the
			// third expected row.
			f.add(texto(v.findViewById(R.id.autor)) + " | " + texto(v.findViewById(R.id.tipo)) + " | " + texto(v.findViewById(R.id.descripcion)));
		}
		return f;
	}

	void esperarFilas(final int n) {
		esperar(n + " notificaciones", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly n, not at least, so it also waits for rows to disappear after a
				// deletion.
				return filas().size() == n;
			}
		});
	}

	/** Touches the wall's header bar beside the assistant icon, where no view of its own takes the touch. */
	void cargar() {
		View asistente = muro.findViewById(R.id.asistente);
		for (int accion : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// 20 px right of the assistant icon and halfway down its height: inside the header bar
			// but outside the icon. The touch is dispatched through the drawer layout, as a real
			// touch would arrive.
			MotionEvent e = MotionEvent.obtain(0, 0, accion, asistente.getRight() + 20, asistente.getHeight() / 2, 0);
			muro.findViewById(R.id.drawer_layout).dispatchTouchEvent(e);
		}
		esperarFilas(3);
	}

	Intent abierta(final Class<?> pantalla) {
		// A one-slot array, so the anonymous condition can store the intent it takes.
		final Intent[] i = new Intent[1];
		esperar(pantalla.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(muro).getNextStartedActivity()) != null;
			}
		});
		// Compares the full class name, not just its ending.
		assertEquals(pantalla.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	void esperarLeida(final String id) {
		esperar("leida " + id, new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, Object> n : backend.notificaciones) {
					if (n.get("id").equals(id)) {
						// Read as a Number so any boxed numeric type matches 1. The condition
						// stays false while no notification has that id.
						return ((Number) n.get("leido")).intValue() == 1;
					}
				}
				return false;
			}
		});
	}

	/** Name and avatar from the login; a touch on the drawer loads the notifications, newest first. */
	@Test
	public void muestraElUsuarioYCargaLasNotificacionesAlTocar() {
		assertEquals("Ana", texto(menu.findViewById(R.id.nombre)));
		final ImageView avatar = (ImageView) menu.findViewById(R.id.avatar);
		esperar("avatar del servidor", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = avatar.getDrawable(); // /img/ana.png is 96 px wide, usuario.png 48
				// The width tells the server's avatar apart from the default one.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
			}
		});
		// No rows until a touch: the notifications are not loaded when the wall opens.
		assertEquals(0, filas().size());
		cargar();
		assertEquals(Arrays.asList("Constructora Casco Viejo | Reunión | Tu reunión con Constructora Casco Viejo ha sido aprobada.",
				"Logística del Istmo S.A. | Chat de empresa | Gracias por su interés. Le enviamos la tarifa de carga.",
				"Carlos Méndez |  | Hola Ana, ¿hablamos del proyecto de pagos?"), filas());

		// A new wall, as the re-login after a profile save opens, loads them again on a touch.
		muro = entrar("ana@example.com", "secreto1");
		lista = (ListView) muro.findViewById(R.id.menuizquierda).findViewById(R.id.lista);
		cargar();
	}

	/** A tap marks the notification read, closes the drawer and opens its chat (14 as tipo 1, 12 as tipo 2) or meeting (13). */
	@Test
	public void tocarUnaNotificacionLaMarcaYAbreSuPantalla() {
		cargar();
		DrawerLayout cajon = (DrawerLayout) muro.findViewById(R.id.drawer_layout);
		// The header button opens the drawer, and MuroTest.animar lets the drawer's animation
		// finish.
		muro.findViewById(R.id.boton_encabezado).performClick();
		MuroTest.animar(muro);
		assertTrue(cajon.isDrawerOpen(menu));
		// Row 2 is the oldest, the tipo 1 chat. Tapping it must mark notification "1" read.
		lista.getChildAt(2).findViewById(R.id.marco).performClick();
		Intent chat = abierta(Chat.class);
		// One list compares the three string extras and the int tipo together.
		assertEquals(Arrays.asList("4", "Carlos Méndez", "1", 1), Arrays.asList(chat.getStringExtra("id_sitio"),
				chat.getStringExtra("titulo"), chat.getStringExtra("id_usuario"), chat.getIntExtra("tipo", 0)));
		MuroTest.animar(muro);
		assertFalse(cajon.isDrawerOpen(menu));
		esperarLeida("1");

		lista.getChildAt(1).findViewById(R.id.marco).performClick();
		chat = abierta(Chat.class);
		assertEquals(Arrays.asList("1", 2), Arrays.asList(chat.getStringExtra("id_sitio"), chat.getIntExtra("tipo", 0)));
		esperarLeida("2");

		lista.getChildAt(0).findViewById(R.id.marco).performClick();
		assertEquals("Presentación de proyecto", ((Reunion) abierta(FichaReunion.class).getSerializableExtra("reunion")).getTitulo());
	}

	/** The trash icon deletes that very notification, after its dialog; "delete all" empties the list. */
	@Test
	public void borrarUnaYDespuesTodas() {
		cargar();
		// Row 1 is the tipo 12 notification. The toString check relies on the map printing each
		// entry as key=value.
		lista.getChildAt(1).findViewById(R.id.borrar).performClick(); // no row was tapped before
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(muro.getString(R.string.seguro_una_notificacion), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarFilas(2);
		assertEquals("Constructora Casco Viejo", texto(lista.getChildAt(0).findViewById(R.id.autor)));
		assertEquals("Carlos Méndez", texto(lista.getChildAt(1).findViewById(R.id.autor)));
		// Three notifications become two in the backend too.
		assertEquals(2, backend.notificaciones.size());
		assertFalse(backend.notificaciones.toString().contains("tipo=12"));

		menu.findViewById(R.id.borrar_todas).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(muro.getString(R.string.seguro_todas_notificaciones), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarFilas(0);
		assertTrue(backend.notificaciones.isEmpty());
	}

	/** The drawer's links: agenda, my meetings, the community directory and the settings. */
	@Test
	public void losEnlacesAbrenSuPantalla() {
		menu.findViewById(R.id.linear_agenda).performClick();
		abierta(ListadoAgenda.class);
		menu.findViewById(R.id.linear_misreuniones).performClick();
		abierta(MisReuniones.class);
		menu.findViewById(R.id.linear_comunidad).performClick();
		// The drawer's community opens AroundMe with tipo 1; the company directory uses 2.
		assertEquals(1, abierta(AroundMe.class).getIntExtra("tipo", 0));
		menu.findViewById(R.id.config).performClick();
		// The settings screen is started for a result, with request code 1.
		ShadowActivity.IntentForResult config = shadowOf(muro).getNextStartedActivityForResult();
		assertEquals(Arrays.asList(Configurar.class.getName(), 1), Arrays.asList(config.intent.getComponent().getClassName(), config.requestCode));
	}
}
