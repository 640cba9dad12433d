/*
 * Entry screen that routes the user. If the LOGIN flag is stored, the saved email and password are
 * re-checked through ComprobarContrasena in COMPROBAR_CONTRASENA_PORTADA mode. Otherwise it makes
 * sure a GCM registration id exists: with none, it requests one and stays here; with one, it saves
 * it as ID_GOOGLE and hands over to Login.
 */
package com.dradaren.b2b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.utils.preferencias.CPreferencias;

public class MainActivity extends Activity {
	CPreferencias cp;
	String token, idGoogle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		cp = new CPreferencias(this, MisPreferencias.NOMBREPREFERENCIAS);
		token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Credentials saved from an earlier sign-in are reused here, so the user skips the login
		// form.
		if (cp.getBoolean(MisPreferencias.LOGIN)) {// CARGAR LA ACTIVITY PRINCIPAL
			idGoogle = cp.getString(MisPreferencias.ID_GOOGLE);
			ComprobarContrasena comp = new ComprobarContrasena(this,
					cp.getString(MisPreferencias.EMAIL), cp.getString(MisPreferencias.CONTRASENA), token, idGoogle, Enumerados.COMPROBAR_CONTRASENA_PORTADA);
			comp.comprobarContrasena();
		} else { // CARGAR LA ACTIVITY DE LOGIN
			String regId = GCMRegistrar.getRegistrationId(this);
			Log.v("Portada.regId", regId);
			// An empty string means this device has no GCM registration yet. register only starts
			// the request, so no id is available on this path and idGoogle gets whatever is
			// already stored.
			if (regId.length() == 0) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				idGoogle = cp.getString(MisPreferencias.ID_GOOGLE);

			} else {
				// Stored so that Login can read it back for its password checks.
				cp.setString(MisPreferencias.ID_GOOGLE, regId);
				Intent intent = new Intent(MainActivity.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// finish removes this activity, so Back from Login does not return here.
				finish();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
