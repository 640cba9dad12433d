/*
 * Covers sign-up through Registro, always opened the way Login opens it. The setup taps Login's
 * register button, takes the started-for-result intent, opens Registro with it and waits until the
 * company spinner holds every company the backend has. Each test fills the six form fields,
 * presses register and idles the main looper. A successful sign-up ends with Registro's result
 * handed back to Login, which logs in and opens the wall. Failures are read from the latest toast
 * or dialog, and the backend's users and the saved preferences show what was created.
 */
package com.dradaren.b2b.cuentas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.Login;
import com.dradaren.b2b.R;
import com.dradaren.b2b.Registro;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.utils.preferencias.CPreferencias;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login's "registrate" opens Registro; sign-up, its form checks, an account of another app, no network or server. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest extends Entorno {
	Login login;
	/**
	 * Kept so that volverALogin can hand Registro's result back under the original request.
	 */
	IntentForResult peticion;
	Registro registro;

	@Before
	public void abrirRegistro() {
		login = abrir(Login.class, null).get();
		login.findViewById(R.id.registrate).performClick();
		peticion = shadowOf(login).getNextStartedActivityForResult();
		registro = abrir(Registro.class, peticion.intent).get();
		final Spinner empresas = (Spinner) registro.findViewById(R.id.spinner);
		// Waiting for the full company count ensures that setSelection(2) in the tests picks a
		// loaded entry.
		esperar("empresas", () -> empresas.getAdapter() != null && empresas.getAdapter().getCount() == backend.empresas.size());
	}

	@Test
	public void registroCreaLaCuentaYEntraEnElMuro() {
		((Spinner) registro.findViewById(R.id.spinner)).setSelection(2);
		((Spinner) registro.findViewById(R.id.spinner_sexo)).setSelection(1);
		// Idling runs the spinners' selection handling before the form is filled and sent.
		shadowOf(Looper.getMainLooper()).idle();
		rellenar("Nora", "Vega", "61234567", "nora@example.com", "nora1234", "nora1234");
		registrar();

		ControlMuro muro = volverALogin();
		Map<String, Object> nora = backend.usuarioPorEmail("nora@example.com");
		// Spinner position 2 is the backend's third company, stored by its name; spinner_sexo
		// position 1 is stored as "2".
		assertEquals(backend.empresas.get(2).get("nombre"), nora.get("empresa"));
		assertEquals("2", nora.get("sexo"));
		assertEquals("Vega", nora.get("apellido"));
		assertEquals("61234567", nora.get("movil"));
		// The saved user id is the id the backend gave the new account.
		assertEquals(nora.get("id"), new CPreferencias(muro, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_USUARIO));
		// No picture yet: the drawer shows the default avatar (usuario.png, 48 px wide).
		ImageView avatar = (ImageView) muro.findViewById(R.id.menuizquierda).findViewById(R.id.avatar);
		assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void elFormularioAvisaDeCadaFallo() {
		// With every field empty, the password check is the first to fail. Each later step clears
		// one failure, so the messages come in this order: password, phone format, email format,
		// name, phone, surname.
		aviso("contrasenas_obligatoria");
		// "61-23" fails the phone format while the name fields are still empty, so the format
		// check comes before the empty-name check.
		rellenar("", "", "61-23", "", "nora1234", "nora1234");
		aviso("formato_movil");
		rellenar("", "", "61234567", "nora@", "nora1234", "nora1234");
		aviso("formato_email");
		rellenar("", "", "61234567", "nora@example.com", "nora1234", "nora1234");
		aviso("nombre_vacio");
		rellenar("Nora", "", "", "nora@example.com", "nora1234", "nora1234");
		aviso("telefono_vacio");
		rellenar("Nora", "", "61234567", "nora@example.com", "nora1234", "nora1234");
		aviso("apellidos_vacio");
		// No attempt created an account; the backend still has its four users.
		assertEquals(4, backend.usuarios.size());
	}

	@Test
	public void correoDeOtraAppPreguntaYAnadeLaApp() {
		// Accepting the dialog adds this app to the existing account.
		cuentaDeOtraApp().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ControlMuro muro = volverALogin();
		// App "2" joins the account's app list, and the session uses the account's existing id
		// "3".
		assertTrue(((List<?>) backend.usuarioPorEmail("marta@example.com").get("apps")).contains("2"));
		assertEquals("3", new CPreferencias(muro, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_USUARIO));
	}

	@Test
	public void anadirLaAppSinServidorAvisa() {
		AlertDialog dialogo = cuentaDeOtraApp();
		// The backend stops after the dialog is shown, so only the request to add the app fails.
		backend.stop();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperarToast(registro.getString(R.string.error));
		// After that failure, Registro stays open.
		assertFalse(registro.isFinishing());
	}

	/** Without network when it opens, Registro still registers once the network is back. */
	@Test
	public void sinRedAlAbrirRegistraAlVolverLaRed() {
		// The active network is saved so it can be restored after a second Registro opens without
		// one.
		ConnectivityManager cm = (ConnectivityManager) registro.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Reopens Registro over the same intent, so the network check runs while the screen is
		// created.
		registro = abrir(Registro.class, peticion.intent).get();
		assertEquals(registro.getString(R.string.comprobar_conexion), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(red);
		rellenar("Nora", "Vega", "61234567", "nora@example.com", "nora1234", "nora1234");
		registrar();
		// The account is created once the network is back.
		esperar("cuenta creada", () -> backend.usuarioPorEmail("nora@example.com") != null);
	}

	/** Registers the address of an account of another app: the dialog that offers to add this app. */
	private AlertDialog cuentaDeOtraApp() {
		// The address belongs to an account of another app, and "otraapp1" is its password.
		rellenar("Marta", "Ríos", "61234567", "marta@example.com", "otraapp1", "otraapp1");
		registrar();
		// ProgressDialog is a subclass of AlertDialog, so the loading dialog is excluded and the
		// wait is for the question itself.
		esperar("diálogo", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(registro.getString(R.string.cuenta_existe), shadowOf(dialogo).getTitle());
		return dialogo;
	}

	private void rellenar(String nombre, String apellidos, String telefono, String correo, String clave, String repetir) {
		// The two arrays are parallel: ids[i] receives textos[i].
		int[] ids = { R.id.nombre, R.id.apellidos, R.id.telefono, R.id.correo, R.id.contrasenia, R.id.repetir_contrasenia };
		String[] textos = { nombre, apellidos, telefono, correo, clave, repetir };
		for (int i = 0; i < ids.length; i++) {
			((EditText) registro.findViewById(ids[i])).setText(textos[i]);
		}
	}

	private void registrar() {
		registro.findViewById(R.id.registrar).performClick();
		// Idling lets the work the click posts run, so its toast is there for the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void aviso(String clave) {
		registrar();
		// Finds the message by its resource name, so each check only names the string key.
		int id = registro.getResources().getIdentifier(clave, "string", registro.getPackageName());
		assertEquals(registro.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** Registro closes with its result, which Login receives; Login then logs in and opens the wall. */
	private ControlMuro volverALogin() {
		// Registro finishes by itself, but its result is passed to Login by hand, with the
		// original request intent.
		esperar("Registro termina", () -> registro.isFinishing());
		shadowOf(login).receiveResult(peticion.intent, shadowOf(registro).getResultCode(), shadowOf(registro).getResultIntent());
		return siguiente(ControlMuro.class);
	}
}
