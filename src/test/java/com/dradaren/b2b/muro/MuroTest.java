/*
 * Robolectric tests of the wall screen, ControlMuro with its MuroFragment. They cover the day and
 * type spinners, paging on scroll, cancelling a download when the wall closes, opening an event,
 * the drawer, the assistant's tiles and posting from CrearPost. Each test starts from the wall
 * that abrirMuro opens after logging in, reads the rows back through the list's adapter
 * (elementos, titulos), and waits with asentado for a steady wall before asserting. Tests that
 * must stop a download halfway send AsyncTask work to a PausedExecutorService and step it with
 * pedida and runAll. They restore the default executor with overrideExecutor(null) before settling
 * again.
 */
package com.dradaren.b2b.muro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.chat.ListadoChat;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.noticias.ListadoNoticias;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.b2b.post.CrearPost;
import com.dradaren.b2b.reunion.CrearReunion;
import com.dradaren.b2b.tags.NubeTags;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MuroTest extends Entorno {
	/**
	 * Wall activity, its fragment and its list; abrirMuro re-reads all three, so a test that calls
	 * it again works on the new activity.
	 */
	ControlMuro muro;
	MuroFragment fragmento;
	ListView lista;

	/**
	 * Logs in through entrar, then finds the fragment by its tag "MuroFragment" and the wall's
	 * list; alFinalDeLaListaCargaLaSiguientePagina calls it a second time to get a wall built
	 * after its extra posts.
	 */
	@Before
	public void abrirMuro() {
		muro = entrar("ana@example.com", "secreto1");
		fragmento = (MuroFragment) muro.getSupportFragmentManager().findFragmentByTag("MuroFragment");
		lista = (ListView) muro.findViewById(R.id.lista);
	}

	/**
	 * Keeps only the adapter's ObjMuro items and skips any other kind of item; a list with no
	 * adapter yet gives an empty list instead of failing.
	 */
	List<ObjMuro> elementos() {
		List<ObjMuro> l = new ArrayList<ObjMuro>();
		ListAdapter a = lista.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ObjMuro) {
				l.add((ObjMuro) a.getItem(i));
			}
		}
		return l;
	}

	/**
	 * Titles in adapter order, which is the order the assertions compare against.
	 */
	List<String> titulos() {
		List<String> t = new ArrayList<String>();
		for (ObjMuro o : elementos()) {
			t.add(o.getTitulo());
		}
		return t;
	}

	/**
	 * Waits until exactly n ObjMuro rows are shown; rows of any other kind do not count.
	 */
	void esperarFilas(final int n) {
		esperar(n + " filas", new Callable<Boolean>() {
			public Boolean call() {
				return titulos().size() == n;
			}
		});
	}

	/** Waits until rows, page counter and `cargar` stay, with no load showing, for 3.5 s (past LoadNextPage's 1.5 s pause). */
	List<String> asentado() {
		// One-element arrays let the anonymous Callable keep the time of the last change and the
		// last state seen between polls.
		final long[] desde = { 0 };
		final String[] antes = { null };
		esperar("el muro quieto", new Callable<Boolean>() {
			public Boolean call() {
				// A visible loading spinner at the top or bottom counts as a change, so the 3.5 s
				// clock restarts for as long as any load shows.
				boolean cargando = fragmento.cargar_timeline.getVisibility() == View.VISIBLE
						|| fragmento.cargar_timeline_arriba.getVisibility() == View.VISIBLE;
				// Joins cargar's visibility, the page counter and the titles into one string; any
				// difference from the previous poll restarts the clock.
				String estado = fragmento.cargar.getVisibility() + " " + fragmento.pagina + " " + titulos();
				if (cargando || !estado.equals(antes[0])) {
					desde[0] = System.currentTimeMillis();
					antes[0] = estado;
				}
				// antes starts as null, so the first poll always records the state and sets desde;
				// the result is true only after 3500 ms without a change.
				return System.currentTimeMillis() - desde[0] > 3500;
			}
		});
		return titulos();
	}

	/**
	 * Compares the exact titles in order after settling; called with no arguments, it expects an
	 * empty wall.
	 */
	void muestra(String... esperados) {
		assertEquals(Arrays.asList(esperados), asentado());
	}

	/** With background work held in fondo: runs it (the session cookie's) until the wall f has asked for a page, whose download stays held. */
	static void pedida(final MuroFragment f, final PausedExecutorService fondo) {
		// The field is compared by identity, so the wait ends as soon as it holds a different
		// object than when the call began.
		final Object antes = f.obtener_timeline;
		esperar("descarga pedida", new Callable<Boolean>() {
			public Boolean call() {
				// Held work runs only while no new task has appeared, which leaves the download
				// queued by the new task held for the caller.
				if (f.obtener_timeline == antes) {
					fondo.runAll();
				}
				return f.obtener_timeline != antes;
			}
		});
	}

	void elegir(int spinner, int posicion) {
		// setSelection(int) would also call the listener from Robolectric's shadow: twice in all
		((Spinner) muro.findViewById(spinner)).setSelection(posicion, false);
		// Idling the main looper delivers the selection, so the wall starts its reload before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The day spinner's entries; today's wall, then the types and days chosen; a day without items shows `cargar`. */
	@Test
	public void diasYTiposCarganSusElementos() {
		// The expected entries are three fixed labels followed by the weekday names of today+2 to
		// today+4 in the default locale, first letter upper-cased, so a lowercase "martes" becomes
		// "Martes".
		List<String> dias = new ArrayList<String>(Arrays.asList("Anteriores", "Hoy", "Mañana"));
		for (int i = 2; i <= 4; i++) {
			String d = LocalDate.now().plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault());
			dias.add(d.substring(0, 1).toUpperCase() + d.substring(1));
		}
		// Only the first six entries are checked.
		for (int i = 0; i < 6; i++) {
			assertEquals(dias.get(i), ((Spinner) muro.findViewById(R.id.spinner)).getItemAtPosition(i));
		}
		// Today's wall with every type shown.
		muestra("Cata de café geisha", "Desayuno de logística", "Nueva ruta Colón - Tocumen");
		elegir(R.id.spinner2, 1); // Eventos
		muestra("Cata de café geisha", "Desayuno de logística");
		elegir(R.id.spinner, 0); // Anteriores
		muestra("Rueda de compradores");
		elegir(R.id.spinner2, 2); // Post
		muestra("Buscamos socios de pagos", "Gran cosecha en Boquete");
		assertEquals(View.GONE, muro.findViewById(R.id.cargar).getVisibility());
		elegir(R.id.spinner, 2); // Mañana: no posts
		muestra();
		assertEquals(View.VISIBLE, muro.findViewById(R.id.cargar).getVisibility());
		elegir(R.id.spinner2, 0); // Todo
		muestra("Foro de inversión inmobiliaria", "Taller de aplicaciones móviles");
		assertEquals(View.GONE, muro.findViewById(R.id.cargar).getVisibility());
		fragmento.recargarActualizar(fragmento.fecha_php); // back to today
		muestra("Cata de café geisha", "Desayuno de logística", "Nueva ruta Colón - Tocumen");

		// Today picked while Anteriores' page is on its way: today's items alone.
		PausedExecutorService fondo = new PausedExecutorService();
		// From here on, AsyncTask work goes to fondo and runs only when the test calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		elegir(R.id.spinner, 0);
		// Waits for Anteriores' request and leaves its download held.
		pedida(fragmento, fondo);
		fondo.runAll(); // downloaded, not yet shown
		fragmento.pulsamos1(); // as the day spinner does for Hoy
		// Today's request. Once its download runs, the wall must hold only today's three items and
		// nothing from the Anteriores page downloaded before it.
		pedida(fragmento, fondo);
		fondo.runAll();
		// Restores the normal executor, so the loads that follow run without the test stepping
		// them.
		ShadowPausedAsyncTask.overrideExecutor(null);
		muestra("Cata de café geisha", "Desayuno de logística", "Nueva ruta Colón - Tocumen");
	}

	/** Scrolling to the bottom brings the next page, until the page after the last comes back empty. */
	@Test
	public void alFinalDeLaListaCargaLaSiguientePagina() {
		for (int i = 1; i <= 12; i++) { // 15 items today
			// Each copy starts from the first backend post, gets an id from 101 to 112, no image,
			// and a fecha moved back by 60 per copy (copy 3 is 180 earlier). That makes Aviso 12
			// the oldest and the last row, as asserted below.
			Map<String, Object> p = new HashMap<String, Object>(backend.posts.get(0));
			p.put("id", String.valueOf(100 + i));
			p.put("titulo", "Aviso " + i);
			p.put("imagen", "");
			p.put("fecha", ((Number) p.get("fecha")).longValue() - 60 * i);
			backend.posts.add(p);
		}
		abrirMuro(); // the wall of @Before may have loaded before these were added
		// The first page holds 10 of the 15 items.
		assertEquals(10, asentado().size());
		// Background work held until the test runs it: the next page is downloaded, not yet shown.
		PausedExecutorService fondo = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		// Selecting the last row is the scroll that makes the wall ask for the next page.
		lista.setSelection(lista.getCount() - 1);
		pedida(fragmento, fondo);
		fondo.runAll();
		assertEquals(lista.getCount(), lista.getAdapter().getCount()); // the list knows each row its adapter has
		ShadowPausedAsyncTask.overrideExecutor(null);
		List<String> t = asentado();
		// The second page brings the other 5, with the oldest copy last.
		assertEquals(Arrays.asList(15, "Aviso 12"), Arrays.asList(t.size(), t.get(14)));
		lista.setSelection(lista.getCount() - 1);
		assertEquals(15, asentado().size()); // settled: the empty page after the last ends the requests
		// The page counter has moved on through the pages requested above.
		assertTrue(fragmento.pagina >= 4);
		elegir(R.id.spinner2, 2); // Post: 13 today, one page of them
		assertEquals(10, asentado().size());
	}

	/** A wall closed while its page downloads cancels the download; nothing is put on it. */
	@Test
	public void cerrarElMuroCancelaSuDescarga() {
		PausedExecutorService fondo = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		// A second wall, opened while work is held, so its first page request can be caught
		// midway.
		ActivityController<ControlMuro> otro = abrir(ControlMuro.class, new Intent(muro, ControlMuro.class));
		MuroFragment f = (MuroFragment) otro.get().getSupportFragmentManager().findFragmentByTag("MuroFragment");
		pedida(f, fondo);
		// Destroyed while its download is still held.
		otro.pause().stop().destroy();
		// The held download runs only after destroy, and objetos_descargados must stay empty.
		fondo.runAll();
		// Idling the looper delivers anything posted to the main thread, so the checks also cover
		// work done after the download.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.obtener_timeline.isCancelled());
		assertEquals(0, f.objetos_descargados.size());
	}

	/** A tap on an event opens FichaEvento with that event. */
	@Test
	public void tocarUnEventoAbreSuFicha() {
		// Three rows mean today's full wall is in; the first row is an event.
		esperarFilas(3);
		// The click goes to the row's R.id.linear child, not to the row view itself.
		lista.getChildAt(0).findViewById(R.id.linear).performClick();
		Intent i = shadowOf(muro).getNextStartedActivity();
		assertEquals(FichaEvento.class.getName(), i.getComponent().getClassName());
		ObjMuro evento = (ObjMuro) i.getSerializableExtra("evento");
		// The event passed as the "evento" extra carries its id, tipoMuro and sitio.
		assertEquals(Arrays.asList(201, 9, "Café Boquete Export"), Arrays.asList(evento.getId(), evento.getTipoMuro(), evento.getSitio()));
	}

	/** Lets the drawer's slide run: Robolectric lays views out but does not draw them, and the slide moves on draw. */
	static void animar(Activity a) {
		// An 8x8 canvas is enough: the pixels are never read, and only the draw passes matter.
		Canvas lienzo = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// 20 steps of 50 ms give the slide 1 s of clock time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			a.getWindow().getDecorView().draw(lienzo);
		}
	}

	/** The header button opens and closes the drawer. */
	@Test
	public void elBotonDelEncabezadoAbreYCierraElMenu() {
		DrawerLayout cajon = (DrawerLayout) muro.findViewById(R.id.drawer_layout);
		View menu = muro.findViewById(R.id.menuizquierda);
		muro.findViewById(R.id.boton_encabezado).performClick();
		animar(muro);
		assertTrue(cajon.isDrawerOpen(menu));
		muro.findViewById(R.id.boton_encabezado).performClick();
		animar(muro);
		// Checks isDrawerVisible rather than isDrawerOpen, so a drawer still partly on screen
		// fails.
		assertFalse(cajon.isDrawerVisible(menu));
	}

	/** The assistant icon opens AsistenteActividad; each tile starts its screen; `cerrar` closes it. */
	@Test
	public void elAsistenteAbreCadaPantalla() {
		muro.findViewById(R.id.asistente).performClick();
		Intent i = shadowOf(muro).getNextStartedActivity();
		assertEquals(AsistenteActividad.class.getName(), i.getComponent().getClassName());
		// The captured Intent is started for real so that its tiles can be clicked.
		AsistenteActividad asistente = abrir(AsistenteActividad.class, i).get();
		// Each pair maps a tile id to the screen its click must start.
		Object[][] casillas = { { R.id.chat, ListadoChat.class }, { R.id.noticias, ListadoNoticias.class },
				{ R.id.directorio, AroundMe.class }, { R.id.reunion, CrearReunion.class }, { R.id.tag, NubeTags.class },
				{ R.id.post, CrearPost.class } };
		for (Object[] c : casillas) {
			asistente.findViewById((Integer) c[0]).performClick();
			Intent abre = shadowOf(asistente).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), abre.getComponent().getClassName());
			assertEquals(c[1] == AroundMe.class ? 2 : 0, abre.getIntExtra("tipo", 0)); // AroundMe as the directory
		}
		asistente.findViewById(R.id.cerrar).performClick();
		assertTrue(asistente.isFinishing());
	}

	/** Taps the photo frame, picks an entry of the context menu that opens, and returns the Intent the app starts. */
	static Intent elegirFoto(CrearPost crear, int entrada) {
		crear.findViewById(R.id.borde).performClick();
		// Entry 0 is the camera and entry 1 the gallery, as the tests below confirm by each
		// Intent's action.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entrada);
		return shadowOf(crear).getNextStartedActivityForResult().intent;
	}

	/**
	 * Returns the latest toast's text, which is how the form reports a failed check; after a post
	 * that goes through, the caller looks for a dialog instead.
	 */
	static String postear(CrearPost crear) {
		crear.findViewById(R.id.postear).performClick();
		// Idles so that the toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Width of the preview's bitmap, used to tell which picture is shown: 50 for the gallery file,
	 * 64 for the camera one.
	 */
	static int anchoFoto(CrearPost crear) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((BitmapDrawable) ((ImageView) crear.findViewById(R.id.foto)).getDrawable()).getBitmap().getWidth();
	}

	/** With no company to pick, no post is sent. */
	@Test
	public void sinEmpresaNoSePostea() throws Exception {
		// With no companies, the spinner still gets an adapter, and that adapter is what the wait
		// below checks for.
		backend.empresas.clear();
		// Registered under the authority "media"; its ruta is set below to the file that the
		// gallery pick refers to.
		Medios medios = Robolectric.setupContentProvider(Medios.class, "media");
		final CrearPost crear = abrir(CrearPost.class, new Intent(muro, CrearPost.class)).get();
		esperar("empresas", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) crear.findViewById(R.id.spinner)).getAdapter() != null;
			}
		});
		((EditText) crear.findViewById(R.id.titulo)).setText("Feria en Colón");
		((EditText) crear.findViewById(R.id.descripcion)).setText("Stand 12");
		Intent galeria = elegirFoto(crear, 1);
		// A 50-wide picture in the external cache, whose path the provider is given.
		medios.ruta = foto(new File(crear.getExternalCacheDir(), "galeria.jpg"), 50, 40).getPath();
		shadowOf(crear).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(50, anchoFoto(crear));
		// Title, description and photo are all set, so the error toast can only come from the
		// missing company.
		assertEquals(crear.getString(R.string.error), postear(crear));
		assertFalse(crear.isFinishing());
	}

	/** From the assistant: company, checks, gallery and camera photos, upload, dialog, and the post on the wall. */
	@Test
	public void unPostNuevoSaleEnElMuro() throws Exception {
		Medios medios = Robolectric.setupContentProvider(Medios.class, "media");
		muro.findViewById(R.id.asistente).performClick();
		AsistenteActividad asistente = abrir(AsistenteActividad.class, shadowOf(muro).getNextStartedActivity()).get();
		asistente.findViewById(R.id.post).performClick();
		final CrearPost crear = abrir(CrearPost.class, shadowOf(asistente).getNextStartedActivity()).get();
		final Spinner empresas = (Spinner) crear.findViewById(R.id.spinner);
		esperar("empresas", new Callable<Boolean>() {
			public Boolean call() {
				// Four entries in the company spinner.
				return empresas.getCount() == 4;
			}
		});
		// This company's id is checked as "3" in the stored post below.
		assertEquals("Canal Software Labs", empresas.getItemAtPosition(2));
		empresas.setSelection(2, false);

		// The checks run in order (title, then image, then description), and each one is tested
		// just before its field is filled.
		assertEquals(crear.getString(R.string.debe_titulo), postear(crear));
		((EditText) crear.findViewById(R.id.titulo)).setText("Feria en Colón");
		assertEquals(crear.getString(R.string.debe_imagen), postear(crear));
		Intent galeria = elegirFoto(crear, 1);
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		medios.ruta = foto(new File(crear.getExternalCacheDir(), "galeria.jpg"), 50, 40).getPath();
		shadowOf(crear).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(50, anchoFoto(crear));
		// The camera writes to the EXTRA_OUTPUT file, so a 64-wide picture is put there before the
		// test returns RESULT_OK with no data.
		Intent camara = elegirFoto(crear, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		foto(new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
		shadowOf(crear).receiveResult(camara, Activity.RESULT_OK, null);
		assertEquals(64, anchoFoto(crear));
		// A pick whose working copy cannot be made (a file where its folder goes) leaves the photo as it was
		File carpeta = new File(Environment.getExternalStorageDirectory(), "Smallshi");
		// delete followed by createNewFile puts a plain file where the folder was; both calls must
		// succeed for this case to test anything.
		assertTrue(carpeta.delete() && carpeta.createNewFile());
		shadowOf(crear).receiveResult(elegirFoto(crear, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The preview still shows the 64-wide camera picture.
		assertEquals(64, anchoFoto(crear));
		assertEquals(crear.getString(R.string.debe_descripcion), postear(crear));
		((EditText) crear.findViewById(R.id.descripcion)).setText("Stand 12 en la Zona Libre");
		// This post goes through, and success shows as a dialog rather than a toast.
		postear(crear);
		esperar("dialogo de exito", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && crear.getString(R.string.post_bien).equals(shadowOf(d).getMessage());
			}
		});
		// Pressing the positive button finishes CrearPost.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crear.isFinishing());
		Map<String, Object> post = backend.posts.get(backend.posts.size() - 1);
		// The last stored post carries the author, the company id and the text that were sent.
		assertEquals(Arrays.asList("1", "3", "Stand 12 en la Zona Libre"), Arrays.asList(post.get("autor"), post.get("empresa"), post.get("texto")));

		// Back on muro, the Post filter reloads the wall and shows the new post.
		elegir(R.id.spinner2, 2); // Post
		esperarFilas(2);
		// Found by title, because its position among the two posts is not fixed.
		ObjMuro nuevo = elementos().get(titulos().indexOf("Feria en Colón"));
		assertEquals("Ana Castillo", nuevo.getSitio());
		// The image URL is served by the backend, and its picture must be the 64-wide camera
		// photo, not the 50-wide gallery one.
		InputStream foto = new URL(nuevo.getImagenes().get(0)).openStream();
		assertEquals(64, BitmapFactory.decodeStream(foto).getWidth()); // the camera's photo, served back
		foto.close();
	}
}
