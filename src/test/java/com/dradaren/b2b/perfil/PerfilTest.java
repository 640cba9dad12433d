/*
 * Robolectric tests of the profile screen Configurar, opened from the wall's drawer after logging
 * in as Ana. They cover the form's initial values, saving data and a new password, the save
 * checks, tags, the phone prefix, and the avatar and CV uploads. Tests act through the views, then
 * read the outcome back from the backend's stored user (ana) and from the app's preferences
 * (pref). A successful save leads to a new ControlMuro, which siguiente picks up. A failed check
 * shows a toast and leaves the backend user unchanged.
 */
package com.dradaren.b2b.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.FileDialog;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.menu_izquierda.Configurar;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.backend.Backend;
import com.dradaren.utils.customViews.ContactsCompletionView;
import com.dradaren.utils.preferencias.CPreferencias;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest extends Entorno {

	/** Opens the profile from the drawer's config button of the wall, once the companies are in. */
	static Configurar abrirPerfil(ControlMuro muro) {
		muro.findViewById(R.id.config).performClick();
		final Configurar c = siguiente(Configurar.class);
		esperar("empresas", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) c.findViewById(R.id.spinner)).getCount() > 0;
			}
		});
		return c;
	}

	/** Logs in as Ana and opens her profile. */
	Configurar abrirPerfil() {
		return abrirPerfil(entrar("ana@example.com", "secreto1"));
	}

	static void escribir(Activity c, int id, String t) {
		((EditText) c.findViewById(id)).setText(t);
	}

	/**
	 * Ana's stored user as the backend keeps it, read on each call so that it reflects later
	 * saves.
	 */
	Map<String, Object> ana() {
		return backend.usuarioPorEmail("ana@example.com");
	}

	/**
	 * Reads a key from the preferences named MisPreferencias.NOMBREPREFERENCIAS through a new
	 * CPreferencias each time.
	 */
	static String pref(String clave) {
		return new CPreferencias(RuntimeEnvironment.getApplication(), MisPreferencias.NOMBREPREFERENCIAS).getString(clave);
	}

	@Test
	public void abrirPerfil_rellenaElFormulario() {
		Configurar c = abrirPerfil();
		assertEquals("Ana", texto(c.findViewById(R.id.nuevon)));
		assertEquals("ana@example.com", texto(c.findViewById(R.id.correo)));
		assertEquals("Castillo", texto(c.findViewById(R.id.apellidos)));
		assertEquals("Calle 74", texto(c.findViewById(R.id.direccion)));
		assertEquals("+507", texto(c.findViewById(R.id.prefijo)));
		// The phone field shows the stored number with its prefix.
		assertEquals("+507 6123-4567", texto(c.findViewById(R.id.telefono)));
		assertEquals(backend.empresas.size(), ((Spinner) c.findViewById(R.id.spinner)).getCount());
		// Tags appear as tokens, in the order in which they are stored.
		assertEquals("[software, marketing]", ((ContactsCompletionView) c.findViewById(R.id.searchView)).getObjects().toString());
	}

	/** Save with a new password: the server stores it, the re-login with it opens the wall, the values come back. */
	@Test
	public void guardar_cambiaDatosYContrasenaYVuelveAEntrar() {
		Configurar c = abrirPerfil();
		escribir(c, R.id.nuevon, "Ana María");
		escribir(c, R.id.direccion, "Calle 50");
		// The current password plus the new one twice: the path that changes the password.
		escribir(c, R.id.actualc, "secreto1");
		escribir(c, R.id.nuevac, "nueva123");
		escribir(c, R.id.nuevac2, "nueva123");
		c.findViewById(R.id.guardar).performClick();

		// Saving leads to a new wall, so waiting for that wall also waits for the save to finish.
		ControlMuro muro = siguiente(ControlMuro.class);
		assertTrue(ShadowToast.showedToast(c.getString(R.string.cambios_guardados)));
		// The server stores the md5 of the new password, while the pref keeps the password as
		// typed.
		assertEquals(Backend.md5("nueva123"), ana().get("pwd"));
		assertEquals("Ana María", ana().get("name"));
		assertEquals("Calle 50", ana().get("calle"));
		assertEquals("nueva123", pref(MisPreferencias.CONTRASENA));

		// Reopening from the new wall shows the values that come back from the server after the
		// re-login.
		Configurar otra = abrirPerfil(muro);
		assertEquals("Ana María", texto(otra.findViewById(R.id.nuevon)));
		assertEquals("Calle 50", texto(otra.findViewById(R.id.direccion)));
	}

	/** Each check shows its message and nothing reaches the server. */
	@Test
	public void guardar_comprobacionesMuestranSuMensaje() {
		Configurar c = abrirPerfil();
		// The name is changed, so a save that got through would show up in ana()'s name.
		escribir(c, R.id.nuevon, "Otra");
		// The rows show the order of the checks. A current password alone asks for the new one.
		// With no passwords, a phone such as 123 fails the phone format check. A new password
		// needs the current one, then its repeat. The repeat must match exactly, case included, so
		// NUEVA123 fails.
		String[][] casos = {
				// actual, nueva, repetir, teléfono, mensaje
				{ "secreto1", "", "", "+507 6123-4567", "rellenar_contrasena_nueva" },
				{ "", "", "", "123", "formato_movil" },
				{ "", "nueva123", "", "+507 6123-4567", "rellenar_contrasena_antigua" },
				{ "secreto1", "nueva123", "", "+507 6123-4567", "rellenar_repetir_contrasena_antigua" },
				{ "secreto1", "nueva123", "NUEVA123", "+507 6123-4567", "coincidir_contrasenas" },
				{ "secreto1", "nueva123", "otra1234", "+507 6123-4567", "coincidir_contrasenas" } };
		// Every case sets all four fields afresh, so no value carries over from the previous case.
		for (String[] caso : casos) {
			escribir(c, R.id.actualc, caso[0]);
			escribir(c, R.id.nuevac, caso[1]);
			escribir(c, R.id.nuevac2, caso[2]);
			escribir(c, R.id.telefono, caso[3]);
			c.findViewById(R.id.guardar).performClick();
			// The message name is looked up as a string resource, so "formato_movil" gives the
			// text of R.string.formato_movil.
			esperarToast(c.getString(c.getResources().getIdentifier(caso[4], "string", c.getPackageName())));
		}
		// After every failed check, the stored name and password are unchanged.
		assertEquals("Ana", ana().get("name"));
		assertEquals(Backend.md5("secreto1"), ana().get("pwd"));
	}

	/** Typing asks getTags; a match becomes a token, a token is removed, and saving sends the tokens. */
	@Test
	public void etiquetas_buscarAnadirQuitarYGuardar() {
		Configurar c = abrirPerfil();
		final ContactsCompletionView tags = (ContactsCompletionView) c.findViewById(R.id.searchView);
		// Three letters typed into the token view; the wait holds until the adapter offers exactly
		// one match, finanzas.
		tags.getText().append("fin");
		esperar("finanzas ofrecida", new Callable<Boolean>() {
			public Boolean call() {
				return tags.getAdapter().getCount() == 1 && tags.getAdapter().getItem(0).toString().equals("finanzas");
			}
		});
		// The window has no focus under Robolectric: show the list, and let it lay out before choosing
		tags.showDropDown();
		esperar("lista desplegada", new Callable<Boolean>() {
			public Boolean call() {
				return tags.isPopupShowing();
			}
		});
		// Picks the first suggestion and completes it into a token.
		tags.setListSelection(0);
		tags.performCompletion();
		// Deleting the start of the text removes the first token, software, which leaves marketing
		// and finanzas.
		tags.getText().delete(0, 2);
		assertEquals("[marketing, finanzas]", tags.getObjects().toString());

		c.findViewById(R.id.guardar).performClick();
		siguiente(ControlMuro.class);
		// The ids sent follow token order, so the two tokens are saved as 6 and 5.
		assertEquals("[6, 5]", ana().get("tags").toString());
	}

	/** The prefix list comes from the asset; a Spanish number is checked and sent in international format. */
	@Test
	public void prefijo_elegirPaisYGuardarMovil() {
		Configurar c = abrirPerfil();
		// Tapping the prefix field opens a dialog that lists countries.
		c.findViewById(R.id.prefijo).performClick();
		Dialog paises = ShadowDialog.getLatestDialog();
		ListView lista = (ListView) paises.findViewById(R.id.lista);
		int espana = -1;
		// Each row is drawn through the adapter to read its text; espana keeps the last row
		// reading España, or -1 if none does.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			espana = texto(lista.getAdapter().getView(i, null, lista)).equals("España") ? i : espana;
		}
		shadowOf(lista).performItemClick(espana);
		assertEquals("+34", texto(c.findViewById(R.id.prefijo)));
		// Picking a country closes the dialog.
		assertTrue(!paises.isShowing());

		escribir(c, R.id.telefono, "612345678");
		c.findViewById(R.id.guardar).performClick();
		siguiente(ControlMuro.class);
		// The Spanish mobile 612345678 with +34 is stored as +34 612 34 56 78, grouped 3-2-2-2.
		assertEquals("+34 612 34 56 78", ana().get("movil"));
	}

	/** A tap on the avatar offers camera or gallery; each picture shows, is uploaded, and its served URL becomes the pref; a pick that cannot be copied changes nothing. */
	@Test
	public void avatar_camaraYGaleria() throws Exception {
		Medios medios = Robolectric.setupContentProvider(Medios.class, "media");
		Configurar c = abrirPerfil();
		c.findViewById(R.id.avatar).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Two entries: 0 is the camera and 1 the gallery.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		assertEquals("Hacer una foto", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		ShadowActivity.IntentForResult camara = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result is read from the EXTRA_OUTPUT file, so a 64x48 picture is written
		// there first.
		foto(new File(salida.getPath()), 64, 48);
		String antes = String.valueOf(ana().get("thumb"));
		shadowOf(c).receiveResult(camara.intent, Activity.RESULT_OK, null);
		esperarAvatar(c, antes, 64, 48);
		// A cancelled camera sends nothing
		c.findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Cancelled, with no data; the upload count of 2 below shows that nothing was sent.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		c.findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult galeria = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
		File elegida = new File(Environment.getExternalStorageDirectory(), "DCIM/playa.jpg");
		foto(elegida, 80, 60);
		medios.ruta = elegida.getPath();
		antes = String.valueOf(ana().get("thumb"));
		shadowOf(c).receiveResult(galeria.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		esperarAvatar(c, antes, 80, 60);
		// Two uploads, from the camera and the gallery; the cancelled camera added none.
		assertEquals(2, backend.subidas.size());

		// A pick whose working copy cannot be made (a file where its folder goes) leaves the avatar as it was
		File carpeta = new File(Environment.getExternalStorageDirectory(), "Smallshi");
		assertTrue(carpeta.delete() && carpeta.createNewFile());
		// The file is rewritten at 40x30, so a pick that got through would show a width of 40.
		foto(elegida, 40, 30);
		c.findViewById(R.id.avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		shadowOf(Looper.getMainLooper()).idle();
		// Still 80, the last good gallery picture, and there is no third upload.
		assertEquals(80, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.avatar)).getDrawable()).getBitmap().getWidth());
		assertEquals(2, backend.subidas.size());
	}

	/** Waits for the upload of a new picture (thumb no longer {@code antes}, read before the result was delivered), then checks that it shows and that the pref is its served URL. */
	void esperarAvatar(Configurar c, final String antes, int ancho, int alto) {
		esperar("avatar subido", new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold: the stored thumb has changed, and the pref already
				// ends with it.
				return !antes.equals(ana().get("thumb")) && pref(MisPreferencias.AVATAR).endsWith(String.valueOf(ana().get("thumb")));
			}
		});
		String thumb = String.valueOf(ana().get("thumb"));
		// The pref is the full URL: the loopback host, the backend's port, then the thumb path.
		assertEquals("http://127.0.0.1:" + backend.getPort() + thumb, pref(MisPreferencias.AVATAR));
		// The upload is looked up under the thumb without its "/uploads/" prefix, and its first
		// byte is compared.
		assertEquals((byte) 0xff, backend.subidas.get(thumb.substring("/uploads/".length()))[0]);
		Bitmap b = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.avatar)).getDrawable()).getBitmap();
		// Compared as one WxH string, such as 64x48, so a mismatch shows both sizes.
		assertEquals(ancho + "x" + alto, b.getWidth() + "x" + b.getHeight());
	}

	/** The CV: none yet gives nocurriculum; FileDialog lists only the allowed files; the upload shows its dialog; ver_curriculum opens the URL. */
	@Test
	public void curriculum_subirYVer() throws Exception {
		final Configurar c = abrirPerfil();
		c.findViewById(R.id.ver_curriculum).performClick();
		esperarToast(c.getString(R.string.nocurriculum));

		File carpeta = Environment.getExternalStorageDirectory();
		// mkdirs makes sure the storage folder exists before the files are written.
		carpeta.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(carpeta, "cv_ana.pdf"));
		out.write("%PDF-1.4 cv".getBytes("UTF-8"));
		out.close();
		// An empty .txt file next to the PDF, which the selector must leave out.
		new File(carpeta, "notas.txt").createNewFile();
		c.findViewById(R.id.subir_curriculum).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(c).getNextStartedActivityForResult();
		// FileDialog is started from the captured request so that its list can be clicked.
		FileDialog selector = abrir(FileDialog.class, pedido.intent).get();
		ListView lista = (ListView) selector.findViewById(R.id.lista);
		int cv = -1;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Every row is checked against notas.txt, and cv keeps the index of the row named
			// cv_ana.pdf.
			assertTrue(!"notas.txt".equals(lista.getAdapter().getItem(i)));
			cv = "cv_ana.pdf".equals(lista.getAdapter().getItem(i)) ? i : cv;
		}
		shadowOf(lista).performItemClick(cv);
		// Hands the selector's result code and data back to Configurar, the way a finished
		// activity's result is delivered.
		shadowOf(c).receiveResult(pedido.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		esperar("curriculum subido", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The message goes through String.valueOf, so a null message compares as "null"
				// instead of throwing.
				return d != null && d.isShowing() && c.getString(R.string.curriculum_bien).equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		String url = pref(MisPreferencias.CURRICULUM);
		assertEquals("http://127.0.0.1:" + backend.getPort() + ana().get("cv"), url);
		// The uploaded bytes, looked up by the URL's last path segment, are the PDF content
		// written above.
		assertEquals("%PDF-1.4 cv", new String(backend.subidas.get(url.substring(url.lastIndexOf('/') + 1)), "UTF-8"));

		c.findViewById(R.id.ver_curriculum).performClick();
		Intent ver = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// Viewing the CV opens exactly the stored URL.
		assertEquals(url, ver.getDataString());
	}
}
