package com.dradaren.b2b.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.agenda.ListadoAgenda;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.b2b.noticias.ListadoNoticias;
import com.dradaren.backend.Backend;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the agenda (from the drawer) and the news (from the assistant). */
@RunWith(RobolectricTestRunner.class)
public class AgendaNoticiasTest {
	Backend backend;

	@Before
	public void arrancar() {
		backend = Entorno.arrancar();
	}

	@After
	public void parar() {
		Entorno.parar(backend);
	}

	/** e. The drawer's agenda lists Ana's events; a tap opens the event, whose button removes it and adds it back. */
	@Test
	public void agendaAbreElEventoYLoQuitaOAnade() {
		backend.agenda.put("1", new ArrayList<String>(Arrays.asList("101")));
		ControlMuro muro = Entorno.entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.linear_agenda).performClick();
		ListadoAgenda agenda = Entorno.siguiente(ListadoAgenda.class);
		ListView lista = agenda.findViewById(R.id.lista);
		Entorno.esperar("agenda", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Desayuno de logística", texto(fila, R.id.titulo));
		assertEquals("Logística del Istmo S.A.", texto(fila, R.id.empresa));

		fila.findViewById(R.id.linear).performClick();
		FichaEvento ficha = Entorno.siguiente(FichaEvento.class);
		assertEquals("Desayuno de logística", texto(ficha.getWindow().getDecorView(), R.id.titulo));
		assertEquals("Empresa:Logística del Istmo S.A.", texto(ficha.getWindow().getDecorView(), R.id.sitio));
		assertTrue(texto(ficha.getWindow().getDecorView(), R.id.descripcion).contains("zona libre de Colón"));

		ficha.findViewById(R.id.anadir).performClick();
		Entorno.esperar("eliminado", () -> "Eliminado de tu agenda.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(suya().contains("101"));
		ficha.findViewById(R.id.anadir).performClick();
		Entorno.esperar("añadido", () -> "Añadido a tu agenda.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(suya().contains("101"));
	}

	/** f. The assistant's news entry lists the feed's items with title, date and text. */
	@Test
	public void noticiasDelFeed() {
		ControlMuro muro = Entorno.entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		Entorno.siguiente(AsistenteActividad.class).findViewById(R.id.noticias).performClick();
		ListadoNoticias noticias = Entorno.siguiente(ListadoNoticias.class);
		ListView lista = noticias.findViewById(R.id.lista);
		Entorno.esperar("noticias", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Panamá amplía la conectividad de sus puertos", texto(fila, R.id.titulo));
		long fecha = ((Number) backend.noticias.get(0).get("fecha")).longValue();
		assertEquals(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(fecha).atZone(ZoneId.systemDefault())),
				texto(fila, R.id.fecha));
		assertEquals("<p>El Gobierno presentó un plan para <b>conectar</b> los puertos del Atlántico y del Pacífico.</p>",
				shadowOf((WebView) fila.findViewById(R.id.informacion)).getLastLoadDataWithBaseURL().data);
	}

	private List<String> suya() {
		synchronized (backend) {
			return new ArrayList<String>(backend.agenda.get("1"));
		}
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
