/*
 * Tests of a company's map, catalogue and events, each reached from its sheet through
 * DirectorioTest.fichaEmpresa. The map test grants location permissions and simulates a GPS fix
 * before the map opens. It places a wide photo in the backend and taps the info window's button
 * through the map container. The catalogue tests move between fragments found by tag
 * (Secciones_Padre, Productos, DetalleProducto) using esperarFragmento. One test holds the
 * backend's lock so that no answer arrives while the activity is recreated and stopped; cargando
 * then finds any loading dialog still on screen. The events test logs in first and checks the
 * backend's agenda for user "1".
 */
package com.dradaren.b2b.directorio;

import static com.dradaren.b2b.directorio.DirectorioTest.esperarImagen;
import static com.dradaren.b2b.directorio.DirectorioTest.fichaEmpresa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.empresa.FichaEmpresa;
import com.dradaren.b2b.empresa.MapaEmpresa;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.eventos.ListadoEventos;
import com.dradaren.b2b.herramientas.CustomInfoWindowAdapterMapa;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.b2b.objetos.Producto;
import com.dradaren.b2b.tienda.Secciones_Fragment;
import com.dradaren.utils.herramientasImagenes.ImagenGrande;
import com.dradaren.utils.views.HorizontalListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A company's map, catalogue and events, opened from its sheet. */
@RunWith(RobolectricTestRunner.class)
public class EmpresaTest extends Entorno {

	/** The company's marker and the own position; the info window; "cómo llegar" draws the route. */
	@Test
	public void mapaConVentanaYRuta() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions are granted before the map opens, so it can ask for GPS updates and use the
		// simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(9.0);
		aqui.setLongitude(-79.5);
		aqui.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);

		// A photo wider than the window's texts and button, which loads after the window is first drawn.
		File logo = foto(new File(app.getCacheDir(), "logo-ancho.jpg"), 290, 120);
		backend.subidas.put("logo-ancho.jpg", Files.readAllBytes(logo.toPath()));
		backend.empresas.get(0).put("imagen", "/uploads/logo-ancho.jpg");

		fichaEmpresa("Logística del Istmo S.A.").findViewById(R.id.localizacion).performClick();
		MapaEmpresa mapa = siguiente(MapaEmpresa.class);
		final GoogleMap map = ((MapFragment) mapa.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertTrue(map.getInfoWindowAdapter() instanceof CustomInfoWindowAdapterMapa);
		// Marker order: the company first, the own position second.
		Marker empresa = map.getMarkers().get(0), yo = map.getMarkers().get(1);
		assertEquals("Logística del Istmo S.A.", empresa.getTitle());
		assertEquals(9.0, yo.getPosition().latitude, 1e-9);

		// The own position has no company behind it: the map's default window (its title), no failure.
		yo.showInfoWindow();
		assertNull(yo.getInfoWindowView());
		assertTrue(yo.getTitle().startsWith("latitud=9.0"));

		empresa.showInfoWindow();
		View ventana = empresa.getInfoWindowView();
		assertEquals("Calle 50, Obarrio, Ciudad de Panamá", texto(ventana.findViewById(R.id.tv_direccion)));
		// The latitude gap alone between the fix and the route's end, 9.0 − 8.9833 = 0.0167°, is
		// about 1.9 km.
		assertEquals("2 Km aporx.", texto(ventana.findViewById(R.id.tv_distancia)));
		esperarImagen((ImageView) ventana.findViewById(R.id.img_foto));

		// A tap on "cómo llegar", through the map's container as the screen passes it on.
		View boton = ventana.findViewById(R.id.btn_comoLlegar2), contenedor = mapa.findViewById(R.id.rtl_contenedorMapa);
		// Maps the button's centre from window coordinates into the container. The window is
		// centred horizontally on the container, and its bottom sits 49 dp above the container's
		// middle. For example, with a 480 px container, a 300 px window and a button at left 100
		// that is 80 px wide, x = 140 − 150 + 240 = 230.
		float x = boton.getLeft() + boton.getWidth() / 2f - ventana.getWidth() / 2f + contenedor.getWidth() / 2f;
		float y = boton.getTop() + boton.getHeight() / 2f - ventana.getHeight()
				- Utils.getPixelsFromDp(mapa, 49) + contenedor.getHeight() / 2f;
		// A DOWN and then an UP at the same point make one tap on the container.
		for (int accion : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			contenedor.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, x, y, 0));
		}
		esperar("ruta", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one polyline: the route, drawn once.
				return map.getPolylines().size() == 1;
			}
		});
		// The route runs from the own fix (longitude -79.5) to the company (latitude 8.9833).
		LatLng desde = map.getPolylines().get(0).getPoints().get(0), hasta = map.getPolylines().get(0).getPoints().get(1);
		assertEquals(-79.5, desde.longitude, 1e-5);
		assertEquals(8.9833, hasta.latitude, 1e-5);
	}

	/** A company without a picture has its map too; closing the map stops the GPS updates it asked for. */
	@Test
	public void mapaSinFotoYGpsHastaCerrarlo() {
		// Clears the second company's picture before its sheet and map are built from it.
		backend.empresas.get(1).put("imagen", "");
		FichaEmpresa ficha = fichaEmpresa("Café Boquete Export");
		ficha.findViewById(R.id.localizacion).performClick();
		// abrir returns a controller, so the test can drive pause, stop and destroy itself.
		ActivityController<MapaEmpresa> mapa = abrir(MapaEmpresa.class, shadowOf(ficha).getNextStartedActivity());
		GoogleMap map = ((MapFragment) mapa.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Café Boquete Export", map.getMarkers().get(0).getTitle());
		LocationManager gps = (LocationManager) mapa.get().getSystemService(Context.LOCATION_SERVICE);
		// One GPS request while the map is open, and none left once it is destroyed.
		assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		mapa.pause().stop().destroy();
		assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	/** The catalogue's tabs ("Todo" and one a category) and overview; a category, a product, its info and its image. */
	@Test
	public void catalogoConSeccionesProductosYDetalle() {
		fichaEmpresa("Logística del Istmo S.A.").findViewById(R.id.productos).performClick();
		final Secciones_Fragment catalogo = siguiente(Secciones_Fragment.class);
		final GridView portada = (GridView) esperarFragmento(catalogo, "Secciones_Padre").getView().findViewById(R.id.rejilla_secciones);
		assertEquals(2, portada.getCount());
		final HorizontalListView pestanas = (HorizontalListView) catalogo.findViewById(R.id.marcogeneral1);
		assertEquals("Todo", ((ObjMuro) pestanas.getAdapter().getItem(0)).getTitulo());
		assertEquals("Almacenaje", ((ObjMuro) pestanas.getAdapter().getItem(2)).getTitulo());

		// The overview's second category: its products, and its tab marked.
		portada.performItemClick(null, 1, 1);
		View almacenaje = esperarFragmento(catalogo, "Productos").getView();
		assertEquals("Almacenaje", texto(almacenaje.findViewById(R.id.titulo)));
		GridView productos = (GridView) almacenaje.findViewById(R.id.MyGrid);
		assertEquals("Bodega seca", ((Producto) productos.getAdapter().getItem(0)).getTitulo());
		assertTrue(((ObjMuro) pestanas.getAdapter().getItem(2)).isChecked());

		// The first category's tab, then its first product.
		pestanas.performItemClick(null, 1, 1);
		// Idles the main looper so the new Productos fragment is in place. Its grid is then looked
		// up again, because the one found earlier belonged to the old fragment.
		shadowOf(Looper.getMainLooper()).idle();
		productos = (GridView) catalogo.getSupportFragmentManager().findFragmentByTag("Productos").getView().findViewById(R.id.MyGrid);
		assertEquals("Carga terrestre", ((Producto) productos.getAdapter().getItem(0)).getTitulo());
		productos.performItemClick(null, 0, 0);
		View detalle = esperarFragmento(catalogo, "DetalleProducto").getView();
		assertEquals("Carga terrestre", texto(detalle.findViewById(R.id.titulo)));

		detalle.findViewById(R.id.relative_info).performClick();
		// The info dialog is the latest one shown; cerrar must dismiss it.
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Camiones de 20 y 40 pies entre Colón y Ciudad de Panamá.", texto(info.findViewById(R.id.descripcion)));
		info.findViewById(R.id.cerrar).performClick();
		assertFalse(info.isShowing());

		detalle.findViewById(R.id.imagen).performClick();
		ImagenGrande grande = siguiente(ImagenGrande.class);
		// Only the end of the path is checked; the host in front of it comes from the backend.
		assertTrue(grande.getIntent().getStringExtra("imagen").endsWith("/img/prod111.png"));
		esperarImagen((ImageView) grande.findViewById(com.dradaren.utils.R.id.imagen));

		// "Todo" loads the catalogue again: a new overview on top.
		pestanas.performItemClick(null, 0, 0);
		final ViewGroup contenedor = (ViewGroup) catalogo.findViewById(R.id.contenedor);
		esperar("portada otra vez", new Callable<Boolean>() {
			public Boolean call() {
				// The topmost child of the container must hold an overview grid and must not be
				// the first overview's grid.
				View arriba = contenedor.getChildAt(contenedor.getChildCount() - 1);
				return arriba != portada && arriba.findViewById(R.id.rejilla_secciones) != null;
			}
		});
	}

	/**
	 * Re-created by the system, the product detail comes back without its product and takes taps all the same;
	 * stopped while it loads, the catalogue closes its "loading" dialog and loads again when it comes back.
	 */
	@Test
	public void catalogoRecreadoYParadoMientrasCarga() {
		FichaEmpresa ficha = fichaEmpresa("Logística del Istmo S.A.");
		ficha.findViewById(R.id.productos).performClick();
		// abrir gives a controller, needed below for recreate, pause, stop, restart and resume.
		ActivityController<Secciones_Fragment> catalogo = abrir(Secciones_Fragment.class, shadowOf(ficha).getNextStartedActivity());
		((GridView) esperarFragmento(catalogo.get(), "Secciones_Padre").getView().findViewById(R.id.rejilla_secciones))
				.performItemClick(null, 0, 0);
		((GridView) esperarFragmento(catalogo.get(), "Productos").getView().findViewById(R.id.MyGrid)).performItemClick(null, 0, 0);
		// Navigates to the first category and its first product, so that DetalleProducto exists
		// before recreation.
		esperarFragmento(catalogo.get(), "DetalleProducto");
		// The backend answers nothing until the end of this block.
		synchronized (backend) {
			// Rebuilds the activity. The restored detail fragment has no product, and the backend
			// cannot answer the catalogue's reload while the lock is held.
			catalogo.recreate();
			View detalle = catalogo.get().getSupportFragmentManager().findFragmentByTag("DetalleProducto").getView();
			detalle.findViewById(R.id.imagen).performClick();
			// Without a product, an image tap starts no screen, and nothing is thrown.
			assertNull(shadowOf(catalogo.get()).getNextStartedActivity());
			detalle.findViewById(R.id.relative_info).performClick();
			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info.isShowing());
			info.findViewById(R.id.cerrar).performClick();

			// The reload after recreation shows a progress dialog that stays up, since no reply
			// can arrive.
			esperar("cargando", new Callable<Boolean>() {
				public Boolean call() {
					return cargando() != null;
				}
			});
			Dialog cargando = cargando();
			// Stopping while it loads must dismiss that dialog.
			catalogo.pause().stop();
			assertFalse(cargando.isShowing());
		}
		catalogo.restart().resume();
		final HorizontalListView pestanas = (HorizontalListView) catalogo.get().findViewById(R.id.marcogeneral1);
		esperar("pestañas", new Callable<Boolean>() {
			public Boolean call() {
				return pestanas.getAdapter() != null && pestanas.getAdapter().getCount() == 3;
			}
		});
		assertNull(cargando());
	}

	/** The "loading" dialog on screen, if any. */
	private static Dialog cargando() {
		// getShownDialogs also lists dialogs that were since closed, so isShowing picks the one
		// still up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	/** The company's events; one opens, and its button adds it to the agenda and takes it out again. */
	@Test
	public void eventosDeLaEmpresaALaAgendaYFuera() {
		// A login is needed because the agenda is stored per user; here that is user "1".
		entrar("ana@example.com", "secreto1");
		fichaEmpresa("Logística del Istmo S.A.").findViewById(R.id.eventos).performClick();
		ListadoEventos eventos = siguiente(ListadoEventos.class);
		ListView lista = (ListView) eventos.findViewById(R.id.lista);
		// Called through the class, since only two DirectorioTest helpers are imported statically.
		DirectorioTest.esperarFilas(lista, 2);
		assertEquals("Desayuno de logística", texto(lista.getChildAt(0).findViewById(R.id.titulo)));
		lista.getChildAt(0).findViewById(R.id.linear).performClick();

		FichaEvento ficha = siguiente(FichaEvento.class);
		assertEquals("Desayuno de logística", texto(ficha.findViewById(R.id.titulo)));
		assertEquals("Empresa:Logística del Istmo S.A.", texto(ficha.findViewById(R.id.sitio)));
		// The same button toggles: the first tap adds event 101 to the agenda, and the second
		// removes it again.
		ficha.findViewById(R.id.anadir).performClick();
		esperarToast("Añadido a tu agenda.");
		assertEquals(Arrays.asList("101"), backend.agenda.get("1"));
		ficha.findViewById(R.id.anadir).performClick();
		esperarToast("Eliminado de tu agenda.");
		assertEquals(0, backend.agenda.get("1").size());
	}

	/**
	 * Waits until the tagged fragment exists and has its view created, then looks it up again and
	 * returns it.
	 */
	static Fragment esperarFragmento(final FragmentActivity a, final String etiqueta) {
		esperar(etiqueta, new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = a.getSupportFragmentManager().findFragmentByTag(etiqueta);
				return f != null && f.getView() != null;
			}
		});
		return a.getSupportFragmentManager().findFragmentByTag(etiqueta);
	}
}
