/*
 * Sends a request that saves an event to the user's agenda or removes it from there, and shows the
 * outcome as a message. actualizar_agenda checks the connection and hands
 * CallsWebServices.generarCookieThread this instance together with the name of agendaCode, which
 * starts the Actualizar_Agenda task. That task reads the outer fields id_evento and tipoMuro and
 * posts them to the evento/putEventoUser endpoint. Back on the UI thread, it turns the reply text
 * into a message through Utils.
 */
package com.dradaren.b2b.agenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Agenda {

	
	
	Activity activity;
	int tipoMuro;
	Utils utils;
	String id_evento;
	
	
	public Agenda(Activity parent,String id_evento, int tipoMuro)
	{
		activity  =  parent;
		this.id_evento = id_evento;
		this.tipoMuro = tipoMuro; 
		utils = new Utils();
		
	}
	
	public void actualizar_agenda()
	{
		// Without a connection only the toast below is shown and nothing is sent.
		if(utils.comprobarConexion(activity))
		 {
			 
			 CallsWebServices.generarCookieThread(activity,"com.dradaren.b2b.agenda.Agenda","agendaCode", this);
		 }else
		 {
			 Toast.makeText(activity, "Comprueba tu conexión", Toast.LENGTH_SHORT).show();
		 }
	}
	
	
	
	/**
	 * Envía los datos por POST para guardar en agenda (o quitar de ella) un evento
	 */
	
	public void agendaCode()
    {
		
		Actualizar_Agenda descargar  =  new Actualizar_Agenda();
    	// The argument passed here is not read; doInBackground takes id_evento straight from the
    	// field.
    	descargar.execute(String.valueOf(id_evento));
    }
	

	public class Actualizar_Agenda extends AsyncTask<String, Void, String>  {
		ProgressDialog dialog_ce;

		@Override
		protected void onPreExecute()
		{
			if (activity!=null) {
				// onPreExecute already runs on the UI thread, so runOnUiThread runs this at once
				// and dialog_ce exists before onPostExecute dismisses it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce =new ProgressDialog(activity);
						dialog_ce.setMessage(activity.getResources().getString(R.string.cargando));
						
						
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);
						dialog_ce.show();
					}
				});
			}		
		}

		@Override
		protected String doInBackground(String... args) {
			String resultado =null;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("eventoid",id_evento));	
			
			// Only tipoMuro MURO_ELEMENTO_AGENDA and MURO_ELEMENTO_EVENTOS_SITIOS add a "tipo" value.
			// Any other value sends only eventoid.
			if(tipoMuro==Enumerados.MURO_ELEMENTO_AGENDA)
				nameValuePairs.add(new BasicNameValuePair("tipo","municipio"));
			
			if(tipoMuro==Enumerados.MURO_ELEMENTO_EVENTOS_SITIOS)
				nameValuePairs.add(new BasicNameValuePair("tipo","negocio"));
			
			try
			{
				JSONArray jsonData = CallsWebServices.getInstance().postTOjsonCodeIgniter(activity,Enumerados.UrlApiCodeIgniter+"/evento/putEventoUser", nameValuePairs);
				if(jsonData!=null)			
				resultado = jsonData.toString();
				
			}catch (Exception e)
			{
			}
			// On an exception or a null response this returns null, for the error message.
			return resultado;
		}

		@Override
		protected void onPostExecute(String resultado) {
			dialog_ce.dismiss();
			
			if(resultado!=null)
			{
				// Both markers are checked separately: a reply containing "DELETE OK" shows
				// eliminado_agenda, one containing "INSERT OK" shows anadido_agenda, and a
				// non-null reply with neither shows nothing.
				if(resultado.contains("DELETE OK"))
					utils.mostrarMensaje(activity,"eliminado_agenda");
				
				
				if(resultado.contains("INSERT OK"))
					utils.mostrarMensaje(activity,"anadido_agenda");
				
					
			}else
			{
				utils.mostrarMensaje(activity,"error");
			}
		}
	
		
	}
	
	
	
	
}
