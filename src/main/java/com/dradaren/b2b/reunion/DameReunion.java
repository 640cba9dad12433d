/*
 * Fetches one meeting by id from the server and opens FichaReunion with it. The constructor starts
 * the work at once. With a connection, it asks CallsWebServices.generarCookieThread to run
 * traerSitio on this object, which starts TraerSitio. A progress dialog shows while the POST runs,
 * and the parsed Reunion is handed to the next screen as the extra "reunion".
 */
package com.dradaren.b2b.reunion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Reunion;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DameReunion {
	Activity activity;
	String idReunion;
	Utils utils = new Utils();

	
	/**
	 * Stores the activity and id, then starts the fetch immediately; without a connection only a
	 * message is shown.
	 */
	public DameReunion(Activity activity, String idReunion) {
		this.idReunion = idReunion;
		this.activity = activity;
		if(utils.comprobarConexion(activity)){
	   		CallsWebServices.generarCookieThread(activity, "com.dradaren.b2b.reunion.DameReunion", "traerSitio", this);
	   	}else{
	   		utils.mostrarMensaje(activity, "comprobar_conexion");
	   	}
	}
	public void traerSitio(){
		TraerSitio tra = new TraerSitio();
		tra.execute();
	}
	
	public class TraerSitio extends AsyncTask<String, Void, Reunion>{
		ProgressDialog dialog_ce;
		@Override
		protected void onPreExecute() {
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					 public void run() {
						 dialog_ce = new ProgressDialog(activity);
						 dialog_ce.setMessage(activity.getResources().getString(R.string.cargando));
						 dialog_ce.setIndeterminate(true);
						 dialog_ce.setCancelable(true);
						 dialog_ce.show(); 
					}
				});
			}
		}

		@Override
		protected Reunion doInBackground(String... params) {
			Reunion reunion = null;
			try{
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("reunionid", idReunion));
				CallsWebServices.getInstance();
			    JSONArray json = 	CallsWebServices.postTOjsonCodeIgniter(activity, Enumerados.UrlApiCodeIgniter + "/reunion/get", data);    
		         if (json != null) {
		        	 // reunion is created before the first element is read. If reading fails partway, the
		        	 // catch below sets it back to null.
		        	 reunion = new Reunion();
	        		 // Only the first element is read. An empty array makes getJSONObject(0)
	        		 // throw, which gives null.
	        		 JSONObject e = json.getJSONObject(0);
		        	 reunion.setId(e.getString("id"));
			         reunion.setTitulo(e.getString("titulo"));
			         reunion.setDia(e.getString("dia"));
			         reunion.setHora(e.getString("hora"));
			         reunion.setEstado(e.getString("estado"));
			         reunion.setDetalle(e.getString("detalle"));
			         reunion.setObservaciones(e.getString("observaciones"));
			         reunion.setEmpresa(e.getString("empresa"));
			         reunion.setDireccion(e.getString("direccion"));
				}else{
					reunion = null;
				}
			}
			catch(Exception e)
			{
				reunion = null;
			}
			return reunion;
		}
		@Override
		protected void onPostExecute(Reunion resultado) {
			// dialog_ce is set in onPreExecute when activity is not null. A null result shows the
			// error message instead of opening the screen.
			dialog_ce.dismiss();
			if (resultado != null) {
				Intent intent1 = new Intent(activity,
						FichaReunion.class);
				// FichaReunion reads this extra back with getSerializable under the same key.
				intent1.putExtra("reunion", resultado);
				activity.startActivity(intent1);
			}else{
				utils.mostrarMensaje(activity, "error");
			}
		}	
	}
	
}
