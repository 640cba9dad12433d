/*
 * Robolectric tests drive the directory screen, AroundMe, opened from the assistant, from the
 * drawer, or directly with the extra "tipo" set to 2. They check how it pages its rows, the
 * professional's sheet, and the tiles on a company's sheet. Each test first edits the backend maps
 * inherited from Entorno, then opens screens and reads views. The static helpers at the end are
 * shared with EmpresaTest. fichaEmpresa opens a company sheet, and esperarFilas and esperarImagen
 * hand conditions to esperar. filas counts rows without the footer, and correr steps a
 * PausedExecutorService one task at a time.
 */
package com.dradaren.b2b.directorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.empresa.FichaEmpresa;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.b2b.profesional.FichaProfesional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The directory (companies and professionals) and the sheets it opens. */
@RunWith(RobolectricTestRunner.class)
public class DirectorioTest extends Entorno {

	/** The assistant's "directorio" lists the companies; scrolling to the bottom loads pages until the last. */
	@Test
	public void directorioDelAsistenteCargaPaginasHastaLaUltima() {
		// Adds 21 copies of the first company, ids 5 to 25. The list then holds 25 companies, and
		// the test expects them to arrive as 10, then 20, then 25 rows, so "Empresa 25" sits at
		// index 24.
		for (int i = 5; i <= 25; i++) {
			Map<String, Object> e = new HashMap<String, Object>(backend.empresas.get(0));
			e.put("id", String.valueOf(i));
			e.put("nombre", "Empresa " + i);
			backend.empresas.add(e);
		}
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		siguiente(AsistenteActividad.class).findViewById(R.id.directorio).performClick();
		AroundMe directorio = siguiente(AroundMe.class);
		final ListView lista = (ListView) directorio.findViewById(R.id.lista);

		esperarFilas(lista, 10);
		assertEquals("Logística del Istmo S.A.", titulo(lista, 0));
		// From here the app's background work runs on this thread, task by task: after each one the
		// list still knows every row its adapter holds (a page added off the main thread leaves it unaware).
		final PausedExecutorService fondo = new PausedExecutorService();
		// From here AsyncTask work runs only when correr calls runNext, so the row count can be
		// checked after every task.
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		for (final int filas : new int[] { 20, 25 }) {
			// getCount includes the footer, so getCount() - 1 selects the footer and scrolls to
			// the very bottom, which asks for the next page.
			lista.setSelection(lista.getCount() - 1);
			esperar(filas + " filas", new Callable<Boolean>() {
				public Boolean call() {
					return correr(fondo, lista) >= filas;
				}
			});
		}
		assertEquals("Empresa 25", titulo(lista, 24));
		// The page after the last comes back empty: nothing more is added, nothing twice.
		final long hasta = System.currentTimeMillis() + 4000;
		lista.setSelection(lista.getCount() - 1);
		esperar("pausa", new Callable<Boolean>() {
			public Boolean call() {
				correr(fondo, lista);
				return System.currentTimeMillis() > hasta;
			}
		});
		assertEquals(25, filas(lista));
		// Passing null puts back the default executor, so later tests run their tasks normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** The drawer's community lists the other professionals; a tap opens the professional's sheet. */
	@Test
	public void comunidadDelMenuAbreLaFichaDelProfesional() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.linear_comunidad).performClick();
		AroundMe comunidad = siguiente(AroundMe.class);
		ListView lista = (ListView) comunidad.findViewById(R.id.lista);
		// Exactly one row: the community shows only the other professionals, not the user who is
		// logged in.
		esperarFilas(lista, 1);
		assertEquals(1, filas(lista));
		fila(lista, "Carlos Méndez").performClick();

		FichaProfesional ficha = siguiente(FichaProfesional.class);
		assertEquals("Carlos Méndez", texto(ficha.findViewById(R.id.nombre)));
		// The sheet joins each label and its value with no space after the colon.
		assertEquals("Empresa:Logística del Istmo S.A.", texto(ficha.findViewById(R.id.empresa)));
		assertEquals("Título:Licenciado en comercio internacional", texto(ficha.findViewById(R.id.titulacion)));
		assertEquals("Dirección:Vía Israel 45 Ciudad de Panamá", texto(ficha.findViewById(R.id.direccion)));
		assertEquals("Teléfono:+507 6987-6543", texto(ficha.findViewById(R.id.telefono)));
	}

	/** A tap on a company opens its sheet; its tiles open its events, catalogue, chat and map. */
	@Test
	public void fichaDeEmpresaYSusAccesos() {
		FichaEmpresa ficha = fichaEmpresa("Café Boquete Export");
		assertEquals("Café Boquete Export", texto(ficha.findViewById(R.id.nombre)));
		// The sheet's fields are checked against the same backend map they are built from.
		Map<String, Object> e = backend.empresas.get(1);
		assertEquals(e.get("direccion"), texto(ficha.findViewById(R.id.direccion)));
		assertEquals(e.get("telefono"), texto(ficha.findViewById(R.id.telefono)));
		assertEquals(View.GONE, ficha.findViewById(R.id.camarita).getVisibility());
		esperarImagen((ImageView) ficha.findViewById(R.id.foto));

		// These are parallel arrays. Tile i must start a screen whose class name ends in
		// pantallas[i] and carry "2" under claves[i]. The map tile has no key to check.
		int[] tiles = { R.id.eventos, R.id.productos, R.id.chat, R.id.localizacion };
		String[] pantallas = { "ListadoEventos", "Secciones_Fragment", "Chat", "MapaEmpresa" };
		String[] claves = { "idTienda", "id_sitio", "id_sitio", null };
		for (int i = 0; i < tiles.length; i++) {
			ficha.findViewById(tiles[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// screen its own tile started.
			Intent abierta = shadowOf(ficha).getNextStartedActivity();
			assertTrue(abierta.getComponent().getClassName().endsWith("." + pantallas[i]));
			if (claves[i] != null) {
				assertEquals("2", abierta.getStringExtra(claves[i]));
			}
		}
	}

	// ------------------------------------------------------------ helpers (also used by EmpresaTest)

	/** Opens the directory of companies as the assistant does, and taps the company. */
	static FichaEmpresa fichaEmpresa(String nombre) {
		// tipo 2 gives the company directory; the drawer's community uses tipo 1. No login is
		// needed on this path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundMe.class).putExtra("tipo", 2);
		AroundMe directorio = abrir(AroundMe.class, intent).get();
		ListView lista = (ListView) directorio.findViewById(R.id.lista);
		esperarFilas(lista, 1);
		// fila searches only the rows laid out on screen, so the company must be among the first
		// visible ones.
		fila(lista, nombre).performClick();
		return siguiente(FichaEmpresa.class);
	}

	static void esperarFilas(final ListView lista, final int n) {
		esperar(n + " filas", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load. The check is at least n, so extra rows
				// also satisfy it.
				return lista.getAdapter() != null && filas(lista) >= n;
			}
		});
	}

	/** Waits for the image the app loads from the stand-in's URL. */
	static void esperarImagen(final ImageView imagen) {
		esperar("imagen", new Callable<Boolean>() {
			public Boolean call() {
				return imagen.getDrawable() != null;
			}
		});
	}

	/** Runs the queued background tasks; after each, the list must know its adapter's rows. Returns the rows. */
	public static int correr(PausedExecutorService fondo, ListView lista) {
		// runNext returns false once the queue is empty. A mismatch between the adapter's count
		// and the list's count means rows were added without the list being told.
		while (fondo.runNext()) {
			if (lista.getAdapter() != null) {
				assertEquals("filas sin avisar a la lista", lista.getAdapter().getCount(), lista.getCount());
			}
		}
		// Returns 0 while no adapter is set, so callers can compare against a row count straight
		// away.
		return lista.getAdapter() == null ? 0 : filas(lista);
	}

	/** Rows of the list, without the "loading" footer. */
	static int filas(ListView lista) {
		return lista.getAdapter().getCount() - lista.getFooterViewsCount();
	}

	static String titulo(ListView lista, int i) {
		// Valid only for data rows; at the footer's index, getItem does not return an Empresa.
		return ((com.dradaren.b2b.objetos.Empresa) lista.getAdapter().getItem(i)).getNombre();
	}

	/** The row of that name, as the list shows it. */
	static View fila(ListView lista, String nombre) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			TextView t = (TextView) lista.getChildAt(i).findViewById(R.id.titulo);
			if (t != null && nombre.equals(t.getText().toString())) {
				return lista.getChildAt(i);
			}
		}
		throw new AssertionError("sin fila " + nombre);
	}
}
