/*
 * Loads one company by site id and opens its detail sheet. The constructor starts the work: with a
 * connection, it passes this object and the method name traerSitio to generarCookieThread.
 * traerSitio runs TraerSitio, which shows a progress dialog, posts sitioid to business/get and
 * builds an Empresa from the first element of the reply. On success it starts FichaEmpresa with
 * that Empresa as the 'empresa' extra; on failure it shows the 'error' message instead. The
 * activity passed in hosts the dialog, the messages and the next screen.
 */
package com.dradaren.b2b.empresa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DameEmpresa {

	Utils utils = new Utils();
	String idSitio;
	Activity activity;
	
	/**
	 * Constructing the object is what starts the load; without a connection, only
	 * 'comprobar_conexion' is shown.
	 */
	public DameEmpresa(Activity activity, String idSitio){
		this.idSitio = idSitio;
		this.activity = activity;
		if (utils.comprobarConexion(activity)){
			CallsWebServices.generarCookieThread(activity, "com.dradaren.b2b.empresa.DameEmpresa", "traerSitio", DameEmpresa.this);
		}else{
			utils.mostrarMensaje(activity, "comprobar_conexion");
		}
	}
	
	/**
	 * Public, and named by string in the constructor, so the name and that string must stay in
	 * step. Each call runs a new task.
	 */
	public void traerSitio(){
		TraerSitio tra = new TraerSitio();
		tra.execute();
	}
	
	/**
	 * Collects the 'imagen' field of each object in matrizava and stores the list on sitio. A null
	 * array gives an empty list. A throw partway keeps the earlier entries: a failure at index 1
	 * of 3 keeps only index 0.
	 */
	public void traerArrayImagenes(Empresa sitio, JSONArray matrizava) throws JSONException{
		ArrayList<String> imagenes = new ArrayList<String>();
		if (matrizava!=null){
			try{

				int len = matrizava.length();
				for (int i=0;i<len;i++){

					imagenes.add(matrizava.getJSONObject(i).getString("imagen"));
				}
			}catch (Exception e){

			}
		}
		// The list is stored even when empty.
		sitio.setImagenes(imagenes);
		String imagen = null;
		if (imagenes.size()>0){
			imagen = imagenes.get(0);
		}

	}
	
	
	/**
	 * Clase encargada de realizar la petición al servicio.
	 */
	public class TraerSitio extends AsyncTask<String, Void, Empresa> {
		ProgressDialog dialog_ce;

		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			if (activity!=null){
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce = new ProgressDialog(activity);
						dialog_ce.setMessage(activity.getResources().getString(R.string.cargando));
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);

						dialog_ce.show(); }
				});

			}
		}

		protected Empresa doInBackground(String... url) {
			Empresa em = null;
			try {
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				// The site id is the only parameter sent.
				data.add(new BasicNameValuePair("sitioid",idSitio));
				
				JSONArray respuesta = CallsWebServices.getInstance().postTOjsonCodeIgniter(activity, Enumerados.UrlApiCodeIgniter+"/business/get", data);
				
				if (respuesta!=null){
					// em is created before any field is read; an exception after this point
					// makes it null again, so the sheet does not open with a partly filled Empresa.
					em = new Empresa();
					// Only the first element is read. An empty array makes getJSONObject throw,
					// and a missing or non-array 'imagen' key throws as well; both end with a null
					// result.
					JSONObject elemento = respuesta.getJSONObject(0);
					em.setId(elemento.getString("id"));
					em.setNombre(elemento.getString("nombre"));
					traerArrayImagenes(em, elemento.getJSONArray("imagen"));
					
					em.setDireccion(elemento.getString("direccion"));
					em.setDescripcion(elemento.getString("descripcion"));
					em.setEmail(elemento.getString("email"));
					em.setTlf(elemento.getString("tlf"));
					// Coordinates stay as strings; FichaEmpresa checks that they are not empty
					// before opening the map.
					em.setLatitud(elemento.getString("latitude"));
					em.setLongitud(elemento.getString("longitude"));
					
					
				}else{
					em = null;
				}

			} catch (Exception e) {
				em = null;
			}
			return em;
		}

		protected void onPostExecute(Empresa resultado) {
			// Dismisses the dialog from onPreExecute, then either opens the sheet, passing Empresa
			// as a Serializable extra, or shows 'error'.
			dialog_ce.dismiss();

			if (resultado != null) {
				Intent intent = new Intent(activity, FichaEmpresa.class);
				intent.putExtra("empresa", resultado);
				activity.startActivity(intent);
			} else {
				utils.mostrarMensaje(activity, "error");
			}
		}
	}
}
