/*
 * Drives two screens end to end against the Entorno backend. The wall's agenda entry fills its
 * list from the agenda the backend holds for user "1", and a row opens the event sheet. The
 * assistant's news list is checked against the backend's first news item. Both lists load in the
 * background, so each test waits on the adapter's count before building a row. The news test also
 * destroys a second news screen mid-load and checks that its loading dialog closes with it.
 */
package com.dradaren.b2b.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.agenda.ListadoAgenda;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.b2b.noticias.ListadoNoticias;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The agenda (from the drawer) and the news (from the assistant). */
@RunWith(RobolectricTestRunner.class)
public class AgendaNoticiasTest extends Entorno {

	/** The drawer's agenda lists Ana's events; a tap opens the event. */
	@Test
	public void agendaAbreElEvento() {
		// Gives user "1" a single agenda entry, event "101", so the list must end with exactly one
		// row, showing that event.
		backend.agenda.put("1", new ArrayList<String>(Arrays.asList("101")));
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.linear_agenda).performClick();
		ListadoAgenda agenda = siguiente(ListadoAgenda.class);
		ListView lista = agenda.findViewById(R.id.lista);
		// The adapter can still be null while the list loads, so the condition checks it before
		// asking for the count.
		esperar("agenda", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		// The row is built straight from the adapter with no recycled view, so it can be read
		// without the ListView being laid out.
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Desayuno de logística", texto(fila.findViewById(R.id.titulo)));
		assertEquals("Logística del Istmo S.A.", texto(fila.findViewById(R.id.empresa)));

		fila.findViewById(R.id.linear).performClick();
		FichaEvento ficha = siguiente(FichaEvento.class);
		assertEquals("Desayuno de logística", texto(ficha.findViewById(R.id.titulo)));
		assertEquals("Empresa:Logística del Istmo S.A.", texto(ficha.findViewById(R.id.sitio)));
		assertTrue(texto(ficha.findViewById(R.id.descripcion)).contains("zona libre de Colón"));
	}

	/** The assistant's news entry lists the feed's items with title, date and text. */
	@Test
	public void noticiasDelFeed() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		siguiente(AsistenteActividad.class).findViewById(R.id.noticias).performClick();
		ListadoNoticias noticias = siguiente(ListadoNoticias.class);
		ListView lista = noticias.findViewById(R.id.lista);
		esperar("noticias", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Panamá amplía la conectividad de sus puertos", texto(fila.findViewById(R.id.titulo)));
		// The expected date is rebuilt from the backend item's epoch seconds in the device zone,
		// in RFC 1123 form. For example, 0 seconds with a zero offset gives "Thu, 1 Jan 1970
		// 00:00:00 GMT".
		long fecha = ((Number) backend.noticias.get(0).get("fecha")).longValue();
		assertEquals(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(fecha).atZone(ZoneId.systemDefault())),
				texto(fila.findViewById(R.id.fecha)));
		// The body is loaded into a WebView as HTML, so the check reads the data last passed to
		// loadDataWithBaseURL, markup included.
		assertEquals("<p>El Gobierno presentó un plan para <b>conectar</b> los puertos del Atlántico y del Pacífico.</p>",
				shadowOf((WebView) fila.findViewById(R.id.informacion)).getLastLoadDataWithBaseURL().data);

		// Closed while the feed loads (its download held here), the screen takes its dialog with it.
		PausedExecutorService fondo = new PausedExecutorService();
		// Background tasks go to this paused executor, so the next screen's download does not run
		// until runAll and the screen stays in its loading state.
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		ActivityController<ListadoNoticias> otra = abrir(ListadoNoticias.class, null);
		Dialog cargando = ShadowDialog.getLatestDialog();
		assertTrue(cargando.isShowing());
		// Takes the screen down to destroy while its task has still not run.
		otra.pause().stop().destroy();
		assertFalse(cargando.isShowing());
		// Lets the held task finish after the screen is gone, then drains the main looper so its
		// result is delivered now and nothing from it stays queued.
		fondo.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
