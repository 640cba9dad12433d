// Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that hands GCM's
// REGISTRATION and RECEIVE intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String accion = intent.getAction();
		if (GCMRegistrar.ACCION_REGISTRO.equals(accion)) {
			String regId = intent.getStringExtra("registration_id");
			String desregistrado = intent.getStringExtra("unregistered");
			// A REGISTRATION intent carrying "error" instead reaches no callback here; the real
			// service reports it through its error callbacks.
			if (regId != null) {
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(this, regId);
			} else if (desregistrado != null) {
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, desregistrado);
			}
		} else if (GCMRegistrar.ACCION_MENSAJE.equals(accion)) {
			onMessage(this, intent);
		}
	}
}
