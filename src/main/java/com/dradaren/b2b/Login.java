/*
 * Runs the sign-in screen. It checks that the email and password fields are not blank, then hands
 * them, the device's ANDROID_ID and the stored Google registration id to ComprobarContrasena. The
 * registration screen is opened with request code 1, and its returned credentials go through the
 * same check. A recovery dialog posts the entered email to usuario/recuperarPwd on a background
 * AsyncTask, and the dialog that follows depends only on whether a JSON array came back.
 */
package com.dradaren.b2b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Login extends Activity {
	Button registrate, recordar, login;
	EditText correo, contrasenia;
	/**
	 * Filled with Settings.Secure.ANDROID_ID in declararVariables and sent with every password
	 * check, so it is null until onCreate has run.
	 */
	String token;
	CPreferencias cp;
	Utils utils = new Utils();
	CheckBox checkBox1;
	/**
	 * Static so ocultar() can be called without an instance. It holds the layout of the most
	 * recently created Login and is null before any onCreate.
	 */
	static LinearLayout ocultar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_login);
		// Must run before escuchadores, because the listeners are attached to the views looked up
		// here.
		declararVariables();
		escuchadores();
	}

	private void declararVariables() {
		registrate = (Button) findViewById(R.id.registrate);
		login = (Button) findViewById(R.id.login);
		recordar = (Button) findViewById(R.id.recordar);
		correo = (EditText) findViewById(R.id.correo);
		contrasenia = (EditText) findViewById(R.id.contrasenia);
		// Same preference store that MainActivity writes ID_GOOGLE into, which the login check
		// reads back.
		cp = new CPreferencias(this, MisPreferencias.NOMBREPREFERENCIAS);
		token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ocultar = (LinearLayout) findViewById(R.id.ocultar);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
	}

	private void escuchadores() {
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the display changes, not the text. Checked shows the characters, and
				// unchecked masks them again.
				if (isChecked)
					// show password
					contrasenia.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				else
					// hide password
					contrasenia.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			}
		});

		registrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Registro.class);
				// Request code 1 is what onActivityResult matches to treat the result as a
				// finished registration.
				startActivityForResult(intent, 1);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (correo.getText().toString().trim().length() > 0
						&& contrasenia.getText().toString().trim().length() > 0) {
					// The Login instance is passed as context along with mode
					// COMPROBAR_CONTRASENA_LOGIN. What follows a successful check is left to
					// ComprobarContrasena.
					ComprobarContrasena comp = new ComprobarContrasena(
							Login.this, correo.getText().toString(),
							contrasenia.getText().toString(), token,
							cp.getString(MisPreferencias.ID_GOOGLE), Enumerados.COMPROBAR_CONTRASENA_LOGIN);
					comp.comprobarContrasena();

				} else {
					utils.mostrarMensaje(Login.this, "campos_vacios");

				}
			}
		});
		recordar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				crear_dialog_recordar();

			}
		});

	}

	/**
	 * Needs a Login to have gone through onCreate first. Otherwise the static field is null and
	 * this throws NullPointerException.
	 */
	public static void ocultar() {
		ocultar.setVisibility(android.view.View.GONE);

	}

	private void crear_dialog_recordar() {
		final Dialog dialog_recordar = new Dialog(this);
		dialog_recordar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_recordar.setContentView(R.layout.b2b_dialog_recordar);

		dialog_recordar.show();
		// This local correo shadows the activity's field, so the dialog's own email box is the one
		// read below.
		final EditText correo = (EditText) dialog_recordar
				.findViewById(R.id.correo);

		final Button enviar = (Button) dialog_recordar.findViewById(R.id.enviar);
		final Button cancelar = (Button) dialog_recordar
				.findViewById(R.id.cancelar);
		enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// matches("") is true only for an empty string. Unlike the login check,
				// whitespace-only input such as "  " gets through.
				if (correo.getText().toString().matches("")) {
					utils.mostrarMensaje(Login.this, "email_vacio");

				} else {
					Utils objAcceso = new Utils();
					// Connectivity is checked before dismissing, so with no connection the dialog
					// stays open for another try.
					if (objAcceso.comprobarConexion(Login.this)) {
						dialog_recordar.dismiss();

						// A new task is created on each send, because an AsyncTask instance can
						// execute only once.
						new EnviarRecuperar().execute(correo.getText().toString());

					} else {
						utils.mostrarMensaje(Login.this, "comprobar_conexion");

					}

				}

			}
		});
		cancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_recordar.cancel();

			}
		});
		dialog_recordar.show();

	}

	public void crear_dialog_bin(int valor) {
		final Dialog dialog_tipo = new Dialog(this);
		dialog_tipo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_tipo.setContentView(R.layout.b2b_dialog_recordar_bin);
		dialog_tipo.show();
		Button ok = (Button) dialog_tipo.findViewById(R.id.ok);

		TextView texto = (TextView) dialog_tipo.findViewById(R.id.texto);
		// 0 shows the "email does not exist" text and 1 the completion text. Any other value
		// leaves the layout's own text.
		switch (valor) {
		case 0:// Error
			texto.setText(getResources().getString(
					R.string.error_email_no_existe));
			break;
		case 1:// Completado
			texto.setText(getResources().getString(R.string.texto2_recordar));

			break;

		default:
			break;
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_tipo.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful registration (code 1, RESULT_OK) triggers an automatic login with the
		// extras "correo" and "contrasenia". A cancelled registration does nothing.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Bundle bundle = intent.getExtras();

			ComprobarContrasena comp = new ComprobarContrasena(this,
					bundle.getString("correo"),
					bundle.getString("contrasenia"), token,
					cp.getString(MisPreferencias.ID_GOOGLE), Enumerados.COMPROBAR_CONTRASENA_LOGIN);
			comp.comprobarContrasena();

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The POST runs off the main thread. onPostExecute runs back on the UI thread, which is why it
	 * can build the dialog.
	 */
	private class EnviarRecuperar extends AsyncTask<String, Void, JSONArray> {
		String res;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("correo", params[0]));
			// Any exception is swallowed and falls through to return null, which the user sees as
			// the error dialog.
			try {
				String response = null;
				JSONArray array = CallsWebServices.getInstance()
						.postTOjsonCodeIgniter(
								Login.this,
								Enumerados.UrlApiCodeIgniter + "/usuario/recuperarPwd",
								postParameters);
				// Any non-null array counts as success, whatever it contains.
				if (array != null) {
					return array;
				}

				res = (response == null) ? null : response.toString();

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray resultado) {
			// A null result maps to 0 (error) and a non-null one to 1 (completed).
			crear_dialog_bin(resultado != null ? 1 : 0);
		}

	}
}
