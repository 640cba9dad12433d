/*
 * Tests the session flows of Login, MainActivity and Configurar against the Entorno backend:
 * logging in and what it stores in CPreferencias, the form's errors, unvalidated accounts,
 * accounts of another app, password recovery, starting with a saved session, and logging out.
 * abrirLogin opens a fresh Login and keeps it in a field for the other helpers. Dialogs are read
 * through Robolectric's shadows, and sent mail through the backend's list under its lock. The
 * application's queue of started activities is drained, peeked or checked to tell which screen
 * comes next.
 */
package com.dradaren.b2b.cuentas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.GCMIntentService;
import com.dradaren.b2b.Login;
import com.dradaren.b2b.MainActivity;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.menu_izquierda.Configurar;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.utils.preferencias.CPreferencias;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and its errors, not validated, another app, forgot password, auto-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest extends Entorno {
	/**
	 * Its queue of started activities shows which screen each flow opens.
	 */
	Application app = RuntimeEnvironment.getApplication();
	Login login;

	@Test
	public void entrarRellenaLasPreferenciasYAbreElMuro() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		CPreferencias cp = new CPreferencias(muro, MisPreferencias.NOMBREPREFERENCIAS);
		// After a login, the preferences hold the login flag, the user's id, name, company and
		// phone, and the password as typed.
		assertTrue(cp.getBoolean(MisPreferencias.LOGIN));
		assertEquals("1", cp.getString(MisPreferencias.ID_USUARIO));
		assertEquals("Ana", cp.getString(MisPreferencias.NOMBRE_USUARIO));
		assertEquals("Canal Software Labs", cp.getString(MisPreferencias.EMPRESA));
		assertEquals("+507 6123-4567", cp.getString(MisPreferencias.TELEFONO));
		assertEquals("secreto1", cp.getString(MisPreferencias.CONTRASENA));
	}

	@Test
	public void camposVaciosClaveMalaYSinServidorAvisanSinEntrar() {
		abrirLogin("", "");
		login.findViewById(R.id.login).performClick();
		// Empty fields are checked without the backend, so idling is enough and no wait is needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.campos_vacios), ShadowToast.getTextOfLatestToast());

		escribir("ana@example.com", "otra");
		login.findViewById(R.id.login).performClick();
		// A wrong password does reach the backend, and its message is shown as the toast.
		esperarToast("Correo o contraseña incorrectos.");
		// With the server stopped, the same click shows the generic error.
		backend.stop();
		login.findViewById(R.id.login).performClick();
		esperarToast(login.getString(R.string.error));
		// None of the three attempts started another screen or saved a user id.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(new CPreferencias(login, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_USUARIO));
	}

	@Test
	public void laCasillaMuestraYOcultaLaClave() {
		abrirLogin("", "secreto1");
		EditText clave = (EditText) login.findViewById(R.id.contrasenia);
		CheckBox casilla = (CheckBox) login.findViewById(R.id.checkBox1);
		// The first click shows the password and the second hides it again.
		casilla.performClick();
		assertTrue(clave.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		casilla.performClick();
		assertTrue(clave.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void cuentaSinValidarEnviaElCorreoYReabreLogin() {
		abrirLogin("luis@example.com", "clave123");
		login.findViewById(R.id.login).performClick();
		AlertDialog dialogo = esperarDialogo();
		assertEquals(login.getString(R.string.no_validate), shadowOf(dialogo).getMessage());
		// Accepting asks for the validation email again, finishes this Login and opens a new one.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		esperar("correo de validación", () -> correoPara("luis@example.com", "validacion"));
		assertTrue(login.isFinishing());
		siguiente(Login.class);
	}

	@Test
	public void cuentaDeOtraAppAnadeLaAppYEntra() {
		abrirLogin("marta@example.com", "otraapp1");
		login.findViewById(R.id.login).performClick();
		AlertDialog dialogo = esperarDialogo();
		// The dialog's title, not its message, identifies an account of another app.
		assertEquals(login.getString(R.string.cuenta_existe), shadowOf(dialogo).getTitle());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ControlMuro muro = siguiente(ControlMuro.class);
		assertTrue(((List<?>) backend.usuarioPorEmail("marta@example.com").get("apps")).contains("2"));
		// App "2" joins the account, and the session uses its existing id "3".
		assertEquals("3", new CPreferencias(muro, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_USUARIO));
	}

	@Test
	public void recordarClaveEnviaElCorreo() {
		abrirLogin("", "");
		login.findViewById(R.id.recordar).performClick();
		// The recovery dialog is the latest dialog after the tap.
		final Dialog recordar = ShadowDialog.getLatestDialog();
		recordar.findViewById(R.id.enviar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sending with no address only shows a toast.
		assertEquals(login.getString(R.string.email_vacio), ShadowToast.getTextOfLatestToast());

		((EditText) recordar.findViewById(R.id.correo)).setText("ana@example.com");
		recordar.findViewById(R.id.enviar).performClick();
		// With an address, the dialog closes right away, before the reply arrives.
		assertFalse(recordar.isShowing());
		// A new dialog replaces it once the backend answers; comparing by identity tells it apart
		// from the first.
		esperar("confirmación", () -> ShadowDialog.getLatestDialog() != recordar);
		TextView texto = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texto);
		assertEquals(login.getString(R.string.texto2_recordar), texto.getText().toString());
		// The mail is already recorded by the time the confirmation shows.
		assertTrue(correoPara("ana@example.com", "recuperar"));

		login.findViewById(R.id.recordar).performClick();
		final Dialog otro = ShadowDialog.getLatestDialog();
		((EditText) otro.findViewById(R.id.correo)).setText("nadie@example.com");
		otro.findViewById(R.id.enviar).performClick();
		esperar("aviso", () -> ShadowDialog.getLatestDialog() != otro);
		texto = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.texto);
		assertEquals(login.getString(R.string.error_email_no_existe), texto.getText().toString());
	}

	@Test
	public void conLaSesionGuardadaElArranqueAbreElMuro() {
		entrar("ana@example.com", "secreto1");
		// Drains the started-activity queue so the next peek shows only what MainActivity starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		int sesiones = backend.sesiones.size();

		MainActivity main = abrir(MainActivity.class, null).get();
		// Peeking leaves the intent in the queue for siguiente.
		esperar("siguiente pantalla", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(ControlMuro.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(backend.sesiones.size() > sesiones);
		siguiente(ControlMuro.class);
	}

	@Test
	public void cerrarSesionBorraLasPreferenciasYVuelveALogin() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.config).performClick();
		// Configurar is started for a result, and its request intent is kept to hand that result
		// back.
		IntentForResult peticion = shadowOf(muro).getNextStartedActivityForResult();
		Configurar configurar = abrir(Configurar.class, peticion.intent).get();
		configurar.findViewById(R.id.cerrarsesion).performClick();

		esperar("Configurar termina", () -> configurar.isFinishing());
		CPreferencias cp = new CPreferencias(muro, MisPreferencias.NOMBREPREFERENCIAS);
		assertNull(cp.getString(MisPreferencias.ID_USUARIO));
		assertFalse(cp.getBoolean(MisPreferencias.LOGIN));
		// Logging out also removes user "1"'s session from the backend.
		assertFalse(backend.sesiones.containsValue("1"));

		// The result is handed to the wall by hand, and the wall then opens MainActivity.
		shadowOf(muro).receiveResult(peticion.intent, shadowOf(configurar).getResultCode(), shadowOf(configurar).getResultIntent());
		siguiente(MainActivity.class);
		// GCM's part: the registration that MainActivity asked for reaches GCMIntentService, which opens Login.
		Intent registro = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registro).create().startCommand(0, 1);
		siguiente(Login.class);
	}

	private void abrirLogin(String correo, String clave) {
		login = abrir(Login.class, null).get();
		escribir(correo, clave);
	}

	private void escribir(String correo, String clave) {
		((EditText) login.findViewById(R.id.correo)).setText(correo);
		((EditText) login.findViewById(R.id.contrasenia)).setText(clave);
	}

	private static AlertDialog esperarDialogo() {
		// The loading ProgressDialog is also an AlertDialog, so it is skipped while waiting for
		// the question.
		esperar("diálogo", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private boolean correoPara(String para, String tipo) {
		// Returns true for the first mail that matches both the recipient and the type.
		synchronized (backend) {
			for (Map<String, Object> c : backend.correos) {
				if (para.equals(c.get("para")) && tipo.equals(c.get("tipo"))) {
					return true;
				}
			}
			return false;
		}
	}
}
