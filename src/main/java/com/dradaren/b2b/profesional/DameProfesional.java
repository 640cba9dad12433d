/*
 * Fetches one professional's details from the web API and opens them in FichaProfesional. The
 * constructor checks connectivity, then hands this instance and the method name "traerSitio" to
 * CallsWebServices.generarCookieThread; without a connection it only shows the
 * "comprobar_conexion" message. traerSitio starts the TraerSitio task. The task shows a progress
 * dialog, posts the id in the background and maps the first JSON object into a Contacto. Back on
 * the UI thread it either starts the detail screen or shows "error". crearDialogProfesional can
 * instead show the same layout inside a Dialog.
 */
package com.dradaren.b2b.profesional;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Contacto;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DameProfesional 
{
	/**
	 * Sent to the API as the sitioid parameter.
	 */
	String idProfesional;
	/**
	 * Copied into the Contacto as its name, because the name is never read from the API response.
	 */
	String nombreProfesional;
	
	Activity activity;
	
	Utils utils=new Utils();
	
	public DameProfesional(Activity activity, String idProfesional,String nombreProfesional)
	{
		this.idProfesional=idProfesional;
		this.activity=activity;	
		this.nombreProfesional=nombreProfesional;
		
		if(utils.comprobarConexion(activity))
		{
			String nombreClase = com.dradaren.b2b.profesional.DameProfesional.class.getName();

			// Passes this instance along with the name of its method traerSitio, so the string and
			// the method name have to match.
			CallsWebServices.generarCookieThread( activity,nombreClase, "traerSitio", this);
		}
		else
		{
			utils.mostrarMensaje(activity, "comprobar_conexion");
		}
	}
	
	public void traerSitio()
	{

		TraerSitio tra=new TraerSitio();
		tra.execute();
	}
		
	/**
	 * Yields the mapped Contacto or null on any failure, and onPostExecute chooses between the
	 * detail screen and an error message on that null.
	 */
	public class TraerSitio extends AsyncTask<String, Void, Contacto> 
	{
	   ProgressDialog dialog_ce;
			 
	     @Override
	     protected void onPreExecute() 
	     {
	    	if(activity!=null)
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						 // The dialog is cancelable, so the user can close it while the request
						 // keeps running.
						 dialog_ce = new ProgressDialog(activity);
						 dialog_ce.setMessage(activity.getResources().getString(R.string.cargando));
						 dialog_ce.setIndeterminate(true);
						 dialog_ce.setCancelable(true);
						 dialog_ce.show();
					}
				});
	    }
	     	
	     @Override
	     protected Contacto doInBackground(String... params) 
	     {
	    	 Contacto contacto=null;
   
	    	 try
	    	 {
		    	    ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
					// The API expects the id under the key sitioid.
					data.add(new BasicNameValuePair("sitioid",idProfesional));

					CallsWebServices conex = CallsWebServices.getInstance();
					JSONArray matrizava = conex.postTOjsonCodeIgniter(activity, Enumerados.UrlApiCodeIgniter+"/business/getProfesional", data);
					
					// A null array leaves contacto null, which onPostExecute reports as an error.
					if(matrizava!=null)
					{
						contacto=new Contacto();
						
						// Only the first element is read; an empty array throws here and ends in
						// the catch, giving null.
						JSONObject datos = matrizava.getJSONObject(0);
						
						contacto.setNombre(nombreProfesional);
						contacto.setCalle(datos.getString("calle"));
						contacto.setNumero(datos.getString("numero"));
						contacto.setCiudad(datos.getString("ciudad"));
						contacto.setTitulacion(datos.getString("titulacion"));
						contacto.setExperiencia(datos.getString("experiencia"));
						// The phone number comes from the movil key.
						contacto.setTelefono(datos.getString("movil"));

						// A missing key anywhere in this block throws JSONException, which
						// discards the whole Contacto rather than leaving it half filled.
						traerArrayImagenes(contacto,datos.getJSONArray("imagen"));
						
						contacto.setEmpresa(datos.getString("empresa"));
					}
	    	 }
	    	 catch(Exception n)
	    	 {
	    		 contacto=null;
	    	 }
			
	         return contacto;
	     }
	     
	     @Override
	     protected void onPostExecute(Contacto resultado) 
	     {
	    	 dialog_ce.dismiss();
	    	 
	    	 if(resultado!=null)
	    	 {
		    	 	Intent intent = new Intent(activity, com.dradaren.b2b.profesional.FichaProfesional.class);
					// The key contacto is the one FichaProfesional.obtenerBundle reads back.
					intent.putExtra("contacto",resultado);
					activity.startActivity(intent);
	    	 }
	    	 else
	    	 {
	    		 utils.mostrarMensaje(activity, "error");
	    	 }
	     }
	}
	
	/**
	 * Collects the imagen string of every array element and always stores the list on the
	 * Contacto, even when it is empty. A null array gives an empty list. If an element fails, the
	 * loop stops and keeps only the images read before it.
	 */
	public void traerArrayImagenes(Contacto contacto, JSONArray matrizava) throws JSONException
	{
		ArrayList<String> imagenes=new ArrayList<String>();
		if(matrizava!=null)
		{
			try
			{
				int tamano=matrizava.length();
				for(int i=0;i<tamano;i++)
				{
					imagenes.add(matrizava.getJSONObject(i).getString("imagen"));
				}
			}
			catch(Exception n)
			{
				
			}
		}
		
		contacto.setImagenes(imagenes);
		
		if(imagenes.size()>0)
		{
			String imagen = imagenes.get(0);
		}  
	}
	
	/**
	 * Shows the professional in a plain Dialog that uses the same layout as FichaProfesional. Only
	 * non-null values are set, each as label, colon and value, and the address line needs street,
	 * number and city all non-null.
	 */
	public void crearDialogProfesional(Contacto contacto)
	{
		Dialog dialog_tipo = new Dialog(activity);
		dialog_tipo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog_tipo.setContentView(R.layout.b2b_ficha_profesional);
		
		TextView nombre=(TextView)dialog_tipo.findViewById(R.id.nombre);
		TextView empresa=(TextView)dialog_tipo.findViewById(R.id.empresa);
		TextView titulacion=(TextView)dialog_tipo.findViewById(R.id.titulacion);
		TextView direccion=(TextView)dialog_tipo.findViewById(R.id.direccion);
		TextView experiencia=(TextView)dialog_tipo.findViewById(R.id.experiencia);
		ImageView avatar=(ImageView)dialog_tipo.findViewById(R.id.avatar);
		
		if(contacto.getNombre()!=null)
			nombre.setText(contacto.getNombre());
			
		if(contacto.getEmpresa()!=null)
			empresa.setText(activity.getString(R.string.empresa)+":"+contacto.getEmpresa());

	
		if(contacto.getCalle()!=null&&contacto.getNumero()!=null&&contacto.getCiudad()!=null)
			direccion.setText(activity.getString(R.string.direccion)+":"+contacto.getCalle()+" "+contacto.getNumero()+" "+contacto.getCiudad());
		

		if(contacto.getTitulacion()!=null)
			titulacion.setText(activity.getString(R.string.titulacion)+":"+contacto.getTitulacion());
		
		if(contacto.getExperiencia()!=null)
			experiencia.setText(activity.getString(R.string.experiencia)+":"+contacto.getExperiencia());
		
		
		AQuery aq = new AQuery(activity);
		
		if(contacto.getImagenes()!=null&&contacto.getImagenes().size()>0)
		{
			// Loads the first image with AQuery, cached in memory and on file and downsampled to a
			// target width of 400, with 0 meaning no fallback image.
			aq.id(avatar).image(contacto.getImagenes().get(0), true, true, 400, 0);
		}

		dialog_tipo.show();
	
		  
	}
}
