// Stand-in for the GCM client library's GCMRegistrar: keeps the registration id in its own preferences
// and asks for (un)registration by starting the app's GCMIntentService, as the GCM system would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACCION_REGISTRO = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACCION_MENSAJE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String CLAVE_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when this device has none. */
	public static String getRegistrationId(Context context) {
		// The real one also gives "" after an app version change; this one does not.
		return preferencias(context).getString(CLAVE_REG_ID, "");
	}

	/** Asks for a new registration; it reaches the app's GCMIntentService as a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		Intent intent = intentServicio(context);
		// Here the id is made up locally; the real register asks Google's GCM service for it.
		intent.putExtra("registration_id", "APA91-" + UUID.randomUUID());
		context.startService(intent);
	}

	/** Asks to drop the registration; the service hears it as a REGISTRATION intent with "unregistered". */
	public static void unregister(Context context) {
		Intent intent = intentServicio(context);
		intent.putExtra("unregistered", getRegistrationId(context));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		preferencias(context).edit().putString(CLAVE_REG_ID, regId).commit();
	}

	private static Intent intentServicio(Context context) {
		Intent intent = new Intent(ACCION_REGISTRO);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
