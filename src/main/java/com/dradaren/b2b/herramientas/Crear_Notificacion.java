/*
 * Posts a system notification built from the extras of an incoming Intent. createNotification
 * picks the large icon: with an "avatar" extra and a working connection it downloads that image in
 * Bajar_Imagen and builds the notification later, and without the extra it uses the app icon at
 * once. Both paths meet in crearNotificaction. That method packs tipo, id and message into an
 * Intent for ControlMuro, broadcasts "ActualizarNotificacion" and posts the notification keyed by
 * the when value.
 */
package com.dradaren.b2b.herramientas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dradaren.b2b.R;
import com.dradaren.b2b.muro.ControlMuro;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Crear_Notificacion {
	Context context;
	public Crear_Notificacion(Context context) {
		this.context = context;
	}

	public void createNotification(final long when,final Intent datos,final String titulo,String tipo) {
		// getExtras() must be non-null here, because an Intent without extras throws before either
		// branch is taken.
		if(datos.getExtras().getString("avatar")!=null){
			String avatar = datos.getExtras().getString("avatar");
			Utils utils = new Utils();
			// When the connection check fails, only a message is shown and no notification is
			// posted at all.
			if(utils.comprobarConexion(context)){
				// The download runs off the main thread, so this method returns before the
				// notification appears; onPostExecute posts it later.
				Bajar_Imagen descargar = new Bajar_Imagen(datos,when, titulo);
				descargar.execute(avatar);					
			}
			else{
				/**
				 * Llamamos al control de errores
				 * */
				utils.mostrarMensaje(context, "comprobar_conexion");
			}
		}
		else{
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_asistente_b2b);
			crearNotificaction(datos, when, titulo, largeIcon);
		}
	}

	private void crearNotificaction(final Intent datos, final long when,final String titulo,Bitmap largeIcon) {
		Intent intent = new Intent(context.getApplicationContext(), ControlMuro.class);
		Bundle bundle = new Bundle();
		// The extras are re-keyed for ControlMuro: tipo becomes tipo_notificacion, and message
		// also travels as id2.
		bundle.putString("tipo_notificacion", datos.getExtras().getString("tipo"));
		bundle.putString("id", datos.getExtras().getString("id"));
		bundle.putString("id2", datos.getExtras().getString("message"));
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This broadcast goes out every time a notification is built, just before it is posted.
		context.sendBroadcast(new Intent("ActualizarNotificacion"));
		/**
		 * Pintanos la imagen de la notificacion
		 */
		int smalIcon = R.drawable.icon_menu_asistente_b2b;
		// PendingIntents are compared without their extras, so this per-call data URI keeps
		// notifications that share request code 0 from reusing one PendingIntent and its first
		// extras. Two calls with the same when still match.
		intent.setData(Uri.parse("content://" + when));
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification when it is tapped, and the defaults add the system
		// sound, vibration and lights.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext()).setWhen(when).setContentText(datos.getExtras().getString("message")).setContentTitle(titulo).setSmallIcon(smalIcon).setAutoCancel(true).setTicker(titulo).setLargeIcon(largeIcon).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();
		// Casting when to int keeps only its low 32 bits, and a repeated id replaces the earlier
		// notification instead of adding a new one.
		notificationManager.notify((int) when, notification);
	}

	/**
	 * Procesa en segundo plano la descarga de imagenes
	 */
	private class Bajar_Imagen extends AsyncTask<String, Void, Bitmap> {
		Intent datos;
		long when;
		String titulo;
		public Bajar_Imagen(Intent datos,long when,String titulo) {
			this.datos=datos;
			this.when=when;
			this.titulo=titulo;
		}

		protected void onPreExecute() {
		}

		/**
		 * Returns null on any failure: a MalformedURLException is printed, an IOException is
		 * dropped silently, and either way onPostExecute falls back to the app icon.
		 */
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bmImg = null;
			HttpURLConnection conn = null;
			try {
				URL myFileUrl = new URL(url);
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				int scale = 3;
				if (options.outHeight > 100 || options.outWidth > 100) {
					scale = (int) Math.pow(
							2,
							(int) Math.round(Math.log(400
									/ (double) Math.max(options.outHeight,
											options.outWidth))
									/ Math.log(0.5)));
				}
				options.inSampleSize = scale;
				bmImg = BitmapFactory.decodeStream(is, null, options);
				is.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
			} finally {
				// Disconnecting in finally releases the connection even when opening or decoding
				// throws.
				if (conn != null)
					conn.disconnect();
			}
			return bmImg;
		}

		protected void onPostExecute(Bitmap resultado) {
			// Runs on the main thread after the download, with the app icon standing in whenever
			// no bitmap came back.
			crearNotificaction(datos,when,titulo,resultado != null ? resultado : BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_menu_asistente_b2b));
		}
	}
}
