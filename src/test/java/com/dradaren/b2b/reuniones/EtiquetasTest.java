/*
 * Robolectric tests of the tag cloud NubeTags, the per-tag listing ListadoTag with its paging and
 * row taps, and the Comunidad and Foro screens opened by Intent. Rows are read through the list
 * adapter's getView (fila, filas) rather than from the laid-out children, so rows off screen count
 * too. textos walks a view tree and collects the TextViews that have text. The paging test holds
 * AsyncTask work in a PausedExecutorService and steps it with DirectorioTest.correr while
 * scrolling, then restores the default executor.
 */
package com.dradaren.b2b.reuniones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.comunidad.Comunidad;
import com.dradaren.b2b.directorio.DirectorioTest;
import com.dradaren.b2b.empresa.FichaEmpresa;
import com.dradaren.b2b.foro.Foro;
import com.dradaren.b2b.foro.NuevoForo;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.b2b.profesional.FichaProfesional;
import com.dradaren.b2b.tags.ListadoTag;
import com.dradaren.b2b.tags.NubeTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tag cloud, tag listing, and the community and forum screens. */
@RunWith(RobolectricTestRunner.class)
public class EtiquetasTest extends Entorno {

	/** The cloud from the assistant, sized by use; a tap on a tag lists who carries it. */
	@Test
	public void nubeDeEtiquetasAbreElListado() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		siguiente(AsistenteActividad.class).findViewById(R.id.tag).performClick();
		final NubeTags nube = siguiente(NubeTags.class);
		esperar("nube", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the cloud holds any text at all.
				return !textos(nube.findViewById(R.id.nube)).isEmpty();
			}
		});
		List<TextView> tags = textos(nube.findViewById(R.id.nube));
		// One view for each tag in the backend.
		assertEquals(backend.etiquetas.size(), tags.size());
		// exportacion is carried by two companies and a professional, cafe by one company.
		TextView exportacion = tag(tags, "exportacion");
		assertTrue(exportacion.getTextSize() > tag(tags, "cafe").getTextSize());

		exportacion.performClick();
		final ListadoTag listado = siguiente(ListadoTag.class);
		esperar("listado", new Callable<Boolean>() {
			public Boolean call() {
				return filas(listado).size() == 3;
			}
		});
		assertEquals(Arrays.asList("Logística del Istmo S.A.", "Café Boquete Export", "Carlos Méndez"), filas(listado));
	}

	/** A tag with two pages: scrolling loads them until the last; rows open the company or the professional. */
	@Test
	public void listadoDeEtiquetaPaginaYAbreLasFichas() {
		// The login comes first; the listings are then opened directly by Intent.
		entrar("ana@example.com", "secreto1");
		for (int i = 0; i < 12; i++) {
			// Twelve copies of company 3, with ids "900" to "9011", names Financiera 0 to 11, and
			// tag 5 only. Together with Constructora Casco Viejo already on tag 5, that makes 13
			// rows.
			Map<String, Object> e = new LinkedHashMap<String, Object>(backend.empresas.get(3));
			e.put("id", "90" + i);
			e.put("nombre", "Financiera " + i);
			e.put("tags", new ArrayList<Object>(Arrays.asList("5")));
			backend.empresas.add(e);
		}
		// The background work runs on this thread, task by task, each followed by a check (DirectorioTest.correr).
		final PausedExecutorService fondo = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		Intent tag = new Intent(RuntimeEnvironment.getApplication(), ListadoTag.class).putExtra("idTienda", "5");
		// idTienda "5" is the tag whose listing opens.
		final ListadoTag listado = abrir(ListadoTag.class, tag).get();
		final ListView lista = (ListView) listado.findViewById(R.id.lista);
		// The user scrolls to the end of the list until the second page is there.
		esperar("dos páginas", new Callable<Boolean>() {
			public Boolean call() {
				// Stops once correr returns 13; until then, it scrolls to the last row to ask for
				// more.
				if (DirectorioTest.correr(fondo, lista) == 13) {
					return true;
				}
				lista.setSelection(lista.getCount() - 1);
				return false;
			}
		});
		// The list stays where the user scrolled to: the new page does not take it back to the top.
		assertTrue(lista.getFirstVisiblePosition() > 0);
		// The third page is empty: scrolling on brings nothing more.
		final long hasta = System.currentTimeMillis() + 3000;
		esperar("última página", new Callable<Boolean>() {
			public Boolean call() {
				DirectorioTest.correr(fondo, lista);
				lista.setSelection(lista.getCount() - 1);
				assertEquals(13, filas(listado).size());
				return System.currentTimeMillis() > hasta;
			}
		});
		// Restores the normal executor before the row taps, which load their screens without
		// stepping.
		ShadowPausedAsyncTask.overrideExecutor(null);
		List<String> nombres = filas(listado);
		// The company that already carried the tag comes first, and the last copy comes last.
		assertEquals("Constructora Casco Viejo", nombres.get(0));
		assertEquals("Financiera 11", nombres.get(12));

		// Tapping the first row opens the company sheet.
		fila(lista, 0).performClick();
		FichaEmpresa empresa = siguiente(FichaEmpresa.class);
		assertEquals("Constructora Casco Viejo", texto(empresa.findViewById(R.id.nombre)));

		// Carlos carries logistica with one company: his row opens his professional sheet.
		final ListadoTag logistica = abrir(ListadoTag.class,
				new Intent(RuntimeEnvironment.getApplication(), ListadoTag.class).putExtra("idTienda", "1")).get();
		esperar("logistica", new Callable<Boolean>() {
			public Boolean call() {
				return filas(logistica).size() == 2;
			}
		});
		// Row 1 of tag 1's listing is Carlos.
		fila((ListView) logistica.findViewById(R.id.lista), 1).performClick();
		FichaProfesional carlos = siguiente(FichaProfesional.class);
		assertEquals("Carlos Méndez", texto(carlos.findViewById(R.id.nombre)));
		assertEquals("Empresa:Logística del Istmo S.A.", texto(carlos.findViewById(R.id.empresa)));
	}

	/** Nothing opens them; by Intent they show their built-in lists, and Foro opens NuevoForo. */
	@Test
	public void comunidadYForoPorIntent() {
		// Opened with a null Intent.
		Comunidad comunidad = abrir(Comunidad.class, null).get();
		assertEquals(Arrays.asList("Distribuidora CC", "Distribuidora AA"), filas(comunidad));
		Foro foro = abrir(Foro.class, null).get();
		assertEquals(Arrays.asList("Cotización de Utensilios", "Cotización de Utensilios"), filas(foro));
		foro.findViewById(R.id.nuevo_foro).performClick();
		NuevoForo nuevo = siguiente(NuevoForo.class);
		// tag throws when no header text matches, so this call is what checks that the title is
		// shown.
		tag(textos(nuevo.findViewById(R.id.encabezado)), nuevo.getString(R.string.nombre_foro));
	}

	/** The titles of the list's rows. */
	private static List<String> filas(Activity a) {
		// Idles first so that pending adapter updates are in; footer views are left out of the
		// count.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = (ListView) a.findViewById(R.id.lista);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lista.getCount() - lista.getFooterViewsCount(); i++) {
			l.add(texto(fila(lista, i).findViewById(R.id.titulo)));
		}
		return l;
	}

	/** The row the list shows at pos, as its adapter draws it. */
	private static View fila(ListView lista, int pos) {
		// A fresh view on each call (null convertView), so rows off screen can be read too.
		return lista.getAdapter().getView(pos, null, lista);
	}

	/**
	 * Depth first, in child order; a TextView with text is taken, empty ones are skipped.
	 */
	private static List<TextView> textos(View v) {
		List<TextView> l = new ArrayList<TextView>();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			l.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(textos(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	/** The text view showing that text. */
	private static TextView tag(List<TextView> tags, String nombre) {
		for (TextView t : tags) {
			if (t.getText().toString().equals(nombre)) {
				return t;
			}
		}
		throw new AssertionError("sin etiqueta " + nombre);
	}
}
