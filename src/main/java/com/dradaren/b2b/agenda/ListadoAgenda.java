/*
 * Activity that downloads the events in the user's agenda, lists them and opens an event's detail
 * screen when a row is tapped. onCreate builds the layout and header, then, if there is a
 * connection, passes this activity and the name of traerListado to
 * CallsWebServices.generarCookieThread; traerListado starts TraerListadoAgenda. That task posts to
 * evento/getMisEventos, turns each JSON object into an ObjMuro (traerArrayImagenes fills its image
 * list) and stores the list in the field eventos. On the UI thread the list goes to
 * AdapterEventos, whose rows start FichaEvento with the chosen ObjMuro.
 */
package com.dradaren.b2b.agenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.eventos.FichaEvento;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListadoAgenda extends Activity {

	
	ArrayList<ObjMuro> eventos;
	ListView lista;
	Utils utils  = new Utils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView; Android rejects window features
		// requested after the content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_listado_agenda);
		
		// This must run before the download starts, because onPostExecute sets the adapter on the
		// lista view looked up here.
		declararVariables();
		
		//Vemos si hay conexión
		 if(utils.comprobarConexion(this))
		 {
			 CallsWebServices.generarCookieThread(this,"com.dradaren.b2b.agenda.ListadoAgenda","traerListado", this);
		 }else
		 {
			utils.mostrarMensaje(this, "comprobar_conexion");
		 }
		
	}
	
	
	public void traerListado()
    {
		TraerListadoAgenda listado  = new TraerListadoAgenda();
    	listado.execute(this);
    }
	
	private void declararVariables()
	{
		
		lista = (ListView)findViewById(R.id.lista);
		LinearLayout encabezado = (LinearLayout)findViewById(R.id.encabezado);
		utils.crearEncabezado(this, encabezado, getString(R.string.agenda));
		
		
	}
	
	
	/**
	 * Builds the image URL list for one event from the "imagen" field of each object in the array
	 * and stores it on obj, empty when the array is null. A bad element stops the loop silently,
	 * so obj keeps the images read before it; for three objects where the second lacks "imagen",
	 * only the first URL is kept.
	 */
	public void traerArrayImagenes(ObjMuro obj,JSONArray matrizava) throws JSONException
    {
		ArrayList<String> matriz =  new ArrayList<String>();
		if(matrizava!=null)
		{
			try
			{
				int tamano = matrizava.length();
				for(int i=0;i<tamano;i++)
				{
					JSONObject object = matrizava.getJSONObject(i);
					matriz.add(object.getString("imagen"));			
				}
			}catch(Exception e)
			{
			}
		}
		obj.setImagenes(matriz);
		
		if(matriz.size()>0)
		{
			String casa = matriz.get(0);
		}
		
   }
	
	
	
	/**
	 * 
	 * Con esta clase descargamos los eventos de la agenda del usuario.
	 */
	private class TraerListadoAgenda extends AsyncTask<Context, Void, ArrayList<ObjMuro>>  {
		ProgressDialog dialog_ce;

		@Override
		protected void onPreExecute() {
					
			if (ListadoAgenda.this!=null) {
			ListadoAgenda.this.runOnUiThread(new Runnable() {
			public void run() {
					dialog_ce =new ProgressDialog(ListadoAgenda.this);
					dialog_ce.setMessage(getResources().getString(R.string.cargando));
					
					dialog_ce.setIndeterminate(true);
					dialog_ce.setCancelable(true);
	                dialog_ce.show();
	        	}
				});
			}			
		}
	
	
		@Override
		protected ArrayList<ObjMuro> doInBackground(Context... args) {
					
			
			// eventos is replaced on each run, so a new download never appends to an earlier one;
			// it is written from the background thread.
			eventos  =  new ArrayList<ObjMuro>();
			ArrayList<ObjMuro> data=null;
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// The parameter list stays empty, so the endpoint receives no form values.
			JSONArray jsonData = CallsWebServices.postTOjsonCodeIgniter(ListadoAgenda.this,Enumerados.UrlApiCodeIgniter+"/evento/getMisEventos", nameValuePairs);
			
			// A null response leaves data null, and onPostExecute then only dismisses the dialog
			// without setting an adapter.
			if(jsonData!=null)
			{
				try
	            {
	                for(int i=0;i<jsonData.length();i++){
		
		                ArrayList<NameValuePair> lista  = new ArrayList<NameValuePair>();
		                JSONObject oneObject = jsonData.getJSONObject(i);
		                ObjMuro evento = new ObjMuro();
		                	                
		                // id and inicio arrive as strings and are parsed to int; the catch below
		                // handles only JSONException.
		                evento.setId(Integer.parseInt(oneObject.getString("id")));
		                evento.setTitulo(oneObject.getString("titulo"));
		                evento.setSitio(oneObject.getString("sitio"));
		                evento.setDescripcion(oneObject.getString("descripcion"));
		                evento.setFecha(Integer.parseInt(oneObject.getString("inicio")));
		                // getJSONArray throws when "imagenes" is missing or not an array, which
		                // ends the loop at that event.
		                JSONArray matriz = oneObject.getJSONArray("imagenes");
		                traerArrayImagenes(evento, matriz);
		                
		                
						eventos.add(evento);
		                
		                                    }
				}
				catch(JSONException e)
				{
					Log.e("log_tag", "Error parsing data "+e.toString());
				}
				// Se devuelven los eventos leídos aunque el análisis se haya interrumpido
	            data = eventos;
			}
		   return data;
			
		}

		

		@Override
		protected void onPostExecute(ArrayList<ObjMuro> resultado) {
			dialog_ce.dismiss();
			
			if(resultado != null)
			{
				
				AdapterEventos adapter_launch = new AdapterEventos(resultado,ListadoAgenda.this);
				lista.setAdapter(adapter_launch);			
				
				
			}
		}
		
		
	}
	
	/**
     * 
     * Con este adapter mostraremos el listado de eventos
     *
     */
	 public class AdapterEventos extends  BaseAdapter{
	   	
			 
			 /* ---------------- Array que almacena la lista de objetos ------------  */ 
			    private ArrayList<ObjMuro> listaRecursos;
			    private Context context;
			    AQuery aq;
				 
				 public AdapterEventos(ArrayList<ObjMuro> listaSitios, Context context)
				 {
					listaRecursos = listaSitios;
					this.context = context;
					aq = new AQuery(context);
				 }
				 
				 
				 /* --------------- Getters y setters -------------------------- */
					public ArrayList<ObjMuro> getListaSitios() {
						return listaRecursos;
					}

					public void setListaSitios(ArrayList<ObjMuro> listaSitios) {
						this.listaRecursos = listaSitios;
					}

					public Context getContext() {
						return context;
					}

					public void setContext(Context activity) {
						this.context = activity;
					} 
			      
			    @Override
			    public int getCount()
			    {
			      return listaRecursos.size();
			    }

			    @Override
			    public Object getItem(int i)
			    {
			      return listaRecursos.get(i);
			    }

			    @Override
			    public long getItemId(int i)
			    {
			      return i;
			    }

				public class ViewHolder {
					
					TextView tv_titulo;
					TextView tv_subtitulo;
					TextView empresa;
					ImageView foto;
					ImageView avatar;
					LinearLayout linear;
					
				}

				@Override
			    public View getView(final int position, View view, ViewGroup viewGroup)
			    {
					AQuery aq  = new AQuery(context);
					final ViewHolder viewH;
					
					// Rows are inflated only when no recycled view is given; the child views found
					// are cached in a ViewHolder stored as the view's tag, and reused views read
					// it back.
					if (view == null) {
						viewH = new ViewHolder();

						LayoutInflater li = LayoutInflater.from(this.context);
						view = li.inflate(R.layout.b2b_fila_muro, viewGroup,		false);
						
						
						viewH.tv_titulo = (TextView) view.findViewById(R.id.titulo);
						viewH.tv_subtitulo = (TextView) view.findViewById(R.id.descripcion);
						viewH.empresa  = (TextView)view.findViewById(R.id.empresa);	
						viewH.foto = (ImageView) view.findViewById(R.id.foto);
						viewH.avatar = (ImageView) view.findViewById(R.id.avatar);
						viewH.linear  =  (LinearLayout) view.findViewById(R.id.linear);
					
						view.setTag(viewH);
					} else {
						viewH = (ViewHolder) view.getTag();
					}

					
					if(listaRecursos.get(position).getTitulo()!=null)
						viewH.tv_titulo.setText(listaRecursos.get(position).getTitulo());
					
					 if(listaRecursos.get(position).getDescripcion()!=null)
					 {
						// Descriptions of up to 154 characters are shown whole; longer ones are
						// cut to their first 154 characters plus "...", so a 155-character text
						// shows as 157 characters.
						if(listaRecursos.get(position).getDescripcion().length()<155)
							viewH.tv_subtitulo.setText(listaRecursos.get(position).getDescripcion());
						else
							viewH.tv_subtitulo.setText(listaRecursos.get(position).getDescripcion().substring(0, 154) +"...");
					 }
					

					if(listaRecursos.get(position).getSitio()!=null)
						viewH.empresa.setText(listaRecursos.get(position).getSitio());					
					
					if(listaRecursos.get(position).getAvatar()!=null)
					{
						int avatar=400; //tamaño del avatar pequeño
						// AQuery loads the image asynchronously with memory and file caching on, a
						// target width of 400 pixels and no fallback resource (0).
						aq.id(viewH.avatar).image(listaRecursos.get(position).getAvatar(), true, true, avatar, 0);
					}
					
					//mostrar imagenes
			        if(listaRecursos.get(position).getImagenes()!=null && listaRecursos.get(position).getImagenes().size()>0 && !listaRecursos.get(position).getImagenes().get(0).equalsIgnoreCase("no"))
			        {
						int ancho=400; //ancho de la foto
						aq.id(viewH.foto).image(listaRecursos.get(position).getImagenes().get(0), true, true, ancho, 0);
						viewH.foto.setVisibility(View.VISIBLE);
					        	
			        }else
			        {
			       		viewH.foto.setVisibility(View.GONE);
			       	} 
					
					// The listener is set on every bind, so a recycled row opens the event at its
					// current position, captured through the final parameter.
					viewH.linear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View paramView) {
							             	Intent ficha;
			                    
			                ficha =  new Intent(ListadoAgenda.this,FichaEvento.class);
			                // putExtra only accepts ObjMuro here if it is Serializable or
			                // Parcelable, since the whole object travels as the "evento" extra.
			                ficha.putExtra("evento",listaRecursos.get(position));
			                startActivity(ficha);
							
						}
					});
					
					return view;
					}
			   
	}
}
