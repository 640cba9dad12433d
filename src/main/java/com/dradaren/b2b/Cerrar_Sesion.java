/*
 * Logs the current user out. On construction it drops the GCM registration, then, if a connection
 * exists, asks CallsWebServices to run cerrar, which starts the Cerrar task. Cerrar shows a
 * progress dialog and posts the stored user id to the logout endpoint. On a non-null response it
 * clears the stored preferences, marks the calling activity RESULT_OK and finishes it.
 */
package com.dradaren.b2b;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Cerrar_Sesion   {
	
	String email,contrasenia;
	Activity activity;
	ProgressDialog dialog_ce; 
	Utils objAcceso;
	CPreferencias cp;
	
	/**
	 * Logout starts inside the constructor, so creating the object is enough to begin it; act must
	 * be non-null because its application context is read here.
	 */
	public Cerrar_Sesion(String pemail,String pcontrasenia,Activity act){
		
		this.email = pemail;
		this.contrasenia = pcontrasenia;
		this.activity = act;
		this.cp = new CPreferencias(activity.getApplicationContext(), MisPreferencias.NOMBREPREFERENCIAS);
		descargar_cerrar();
		
	}
	
	
	public void descargar_cerrar(){
		unregisterUser(activity); //des registrar el ID DE GCM
		objAcceso = new Utils();
		if(objAcceso.comprobarConexion(activity)){
			CallsWebServices.generarCookieThread(activity, "com.dradaren.b2b.Cerrar_Sesion", "cerrar", this);
		}else{
			objAcceso.mostrarMensaje(activity, "comprobar_conexion");
		}
	}
	
	public void cerrar(){
		Cerrar descargar = new Cerrar();
		descargar.execute();
	}
	
	
	private void unregisterUser(Context context) {
		// An empty registration id means the device is already unregistered, so only a log line is
		// written.
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (!regId.equals("")) 
			GCMRegistrar.unregister(context);
		else 
			Log.v("GCM", "Ya des-registrado");
	}

	
	/**
	 * realiza el logout en dradaren
	 */
	private class Cerrar extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Shared between doInBackground and onPostExecute; onPostExecute tests this field rather
		 * than its parameter, and both hold the same value.
		 */
		Boolean ok;

		public Cerrar() {
			super();
		}

		@Override
		protected void onPreExecute()
		{
			if(activity != null)
			{
				activity.runOnUiThread(new Runnable() {
					public void run(){

						dialog_ce = new ProgressDialog(activity);             
						dialog_ce.setMessage(activity.getResources().getString(R.string.cerrando_sesion));                   
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);
						dialog_ce.show();

					}
				});

			}
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			CPreferencias cp = new CPreferencias(activity, MisPreferencias.NOMBREPREFERENCIAS);

			try
			{
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				// The user id is read from preferences here, before onPostExecute clears them.
				data.add(new BasicNameValuePair("userid", cp.getString(MisPreferencias.ID_USUARIO)));
				
				CallsWebServices cw = CallsWebServices.getInstance();
				JSONArray objResultado = cw.postTOjsonCodeIgniter(activity, Enumerados.UrlApiCodeIgniter+"/usuario/cerrarsession", data);

				if(objResultado !=null){
					ok = true;
				}else{
					ok = false;
				}
				
			}catch (Exception e){
				ok = false;
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean resultado)
		{
			// The dialog closes on both outcomes; on failure nothing else happens and the activity
			// stays open.
			dialog_ce.dismiss();

			if (ok)
			{
				CPreferencias cpSesion = new CPreferencias(activity, MisPreferencias.NOMBREPREFERENCIAS);
				
				cpSesion.eliminarPrefALL();
				// The installation counter is written after the clear, so it is the only stored
				// value left, set to 1.
				cp.eliminarPrefALL(); //elimino todas las preferencias
				cp.setInt(MisPreferencias.numeroInstalaciones, 1);

				Intent data = new Intent();
				activity.setResult(Activity.RESULT_OK, data); // ok
				activity.finish(); //desapareces

			}
		}
	}

}
