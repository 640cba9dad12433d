package com.dradaren.b2b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.backend.Backend;
import com.dradaren.utils.preferencias.CPreferencias;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
	Backend backend;

	@Before
	public void arrancar() {
		backend = Entorno.arrancar();
	}

	@After
	public void parar() {
		Entorno.parar(backend);
	}

	/** First start: MainActivity asks GCM for a registration, GCMIntentService receives it and Login opens. */
	@Test
	public void primerArranqueRegistraEnGcmYAbreLogin() {
		Entorno.abrir(MainActivity.class, null);
		Intent registro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registro.getAction());
		Robolectric.buildService(GCMIntentService.class, registro).create().startCommand(0, 1);

		Login login = Entorno.siguiente(Login.class);
		String id = new CPreferencias(login, MisPreferencias.NOMBREPREFERENCIAS).getString(MisPreferencias.ID_GOOGLE);
		assertEquals(registro.getStringExtra("registration_id"), id);
	}
}
