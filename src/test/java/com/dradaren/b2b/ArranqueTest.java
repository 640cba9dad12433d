/*
 * Opens MainActivity and hands the service it started to GCMIntentService. It then checks that the
 * registration id carried by that intent is the one Login finds stored.
 */
package com.dradaren.b2b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.utils.preferencias.CPreferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest extends Entorno {

	/** First start: MainActivity asks GCM for a registration, GCMIntentService receives it and Login opens. */
	@Test
	public void primerArranqueRegistraEnGcmYAbreLogin() {
		abrir(MainActivity.class, null);
		Intent registro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Builds the service from the app's own intent and runs its start command once.
		Robolectric.buildService(GCMIntentService.class, registro).create().startCommand(0, 1);

		Login login = siguiente(Login.class);
		String id = new CPreferencias(login, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_GOOGLE);
		// The preferences are read through the Login screen, using the same name the app writes
		// under.
		assertEquals(registro.getStringExtra("registration_id"), id);
	}
}
