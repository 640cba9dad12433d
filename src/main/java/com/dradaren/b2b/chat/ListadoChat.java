/*
 * Lists the conversations returned by the usuario/misConversaciones endpoint and opens a chat for
 * the one tapped. onResume calls traerChat, which checks the connection and passes this activity
 * and the method name traerListado to generarCookieThread. traerListado starts
 * TraerConversaciones. That task shows a progress dialog, posts a request with no parameters,
 * turns each JSON object into a Contacto and sets a new AdapterContacto on the list. Rows open
 * Chat, and the add button opens AroundMe. Because the fetch starts in onResume, the list reloads
 * each time the screen comes back to the front.
 */
package com.dradaren.b2b.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Contacto;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListadoChat extends Activity {
	
	ListView lista;
	Utils utils = new Utils();
	/**
	 * Written by the background task. It is replaced by a new empty list at the start of each
	 * fetch, so contacts from an earlier fetch do not build up here.
	 */
	ArrayList<Contacto> conversaciones;
	
	LinearLayout boton_encabezado;
	RelativeLayout anadir;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_listado_chat);
		declararVariables();
		escuchadores();
	
	}
	
	/**
	 * Without a connection, only the 'comprobar_conexion' message appears and the list keeps any
	 * adapter it already had. The class name and the string "traerListado" given to
	 * generarCookieThread must keep matching this class and the public method below.
	 */
	private void traerChat() {

		if (utils.comprobarConexion(ListadoChat.this)){
			CallsWebServices.generarCookieThread(ListadoChat.this, "com.dradaren.b2b.chat.ListadoChat", "traerListado", ListadoChat.this);
		}else{
			utils.mostrarMensaje(ListadoChat.this, "comprobar_conexion");
		}
	}
	private void escuchadores() {
		
		boton_encabezado.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		anadir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Pulsación de añadir
				Intent intent = new Intent(ListadoChat.this,AroundMe.class);
				Bundle b = new Bundle();
				// The "tipo" value for AroundMe here is 3. The chat screen gets
				// Enumerados.CHAT_PROFESIONAL from this list and CHAT_EMPRESA from FichaEmpresa.
				b.putInt("tipo", 3);
				intent.putExtras(b);
				startActivity(intent);
				
			}
		});
		
	}

	/**
	 * Public, and named by string in traerChat. Each call creates a new task, because an AsyncTask
	 * instance can be executed only once.
	 */
	public void traerListado(){	
		//Thread de traer las conversaciones
		TraerConversaciones tra = new TraerConversaciones();
		tra.execute();
	}
	private void declararVariables() {
		lista = (ListView) findViewById(R.id.lista);
		anadir = (RelativeLayout) findViewById(R.id.anadir);
		boton_encabezado = (LinearLayout) findViewById(R.id.boton_encabezado);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list whenever the user returns, for
		// example after closing a chat.
		traerChat();
	}
	/**
	 * Clase encargada de realizar la petición al servicio.
	 */
	public class TraerConversaciones extends AsyncTask<String, Void, ArrayList<Contacto>> {
		ProgressDialog dialog_ce;

		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			if (ListadoChat.this!=null){
				ListadoChat.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce = new ProgressDialog(ListadoChat.this);
						dialog_ce.setMessage(ListadoChat.this.getResources().getString(R.string.cargando));
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);

						dialog_ce.show(); }
				});

			}
		}

		protected ArrayList<Contacto>  doInBackground(String... url) {

			try {
				// A null response returns null, which leaves the list as it was. Each element must
				// carry id, nombre, mensaje, avatar and fecha, because getString throws on a
				// missing key. The empty catch then returns whatever was added before the throw:
				// if element 2 of 5 lacks fecha, only elements 0 and 1 are shown.
				conversaciones = new ArrayList<Contacto>();
				
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				JSONArray respuesta = CallsWebServices.getInstance().postTOjsonCodeIgniter(ListadoChat.this, Enumerados.UrlApiCodeIgniter+"/usuario/misConversaciones", data);
				if (respuesta==null){
					return null;
				}else{
					for(int i=0;i<respuesta.length();i++)
					{
						JSONObject elemento=respuesta.getJSONObject(i);
						Contacto contacto = new Contacto();
						
						contacto.setId(elemento.getString("id"));
						contacto.setNombre(elemento.getString("nombre"));
						contacto.setMensaje(elemento.getString("mensaje"));
						contacto.setAvatar(elemento.getString("avatar"));
						contacto.setFecha(elemento.getString("fecha"));
						
						conversaciones.add(contacto);
				}
				}

			} catch (Exception e) {

			}
			return conversaciones;
		}

		protected void onPostExecute(ArrayList<Contacto> resultado) {
			dialog_ce.dismiss();
			// Each successful load builds a fresh adapter instead of updating the old one. An
			// empty array produces an empty list.
			if (resultado!=null){
				AdapterContacto adapter_launch = new AdapterContacto(resultado, ListadoChat.this);
				lista.setAdapter(adapter_launch);
			}
		}
	}
	
	/**
	 * Binds each Contacto to a b2b_fila_conversacion row by reading listaRecursos directly.
	 * Changing that list means the ListView has to be refreshed.
	 */
	public class AdapterContacto extends BaseAdapter{
		private ArrayList<Contacto> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterContacto(ArrayList<Contacto> listaSitios,
				Context context) {
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(context);
		}


		public ArrayList<Contacto> getListaSitios() {

			return listaRecursos;
		}

		public void setListaSitios(ArrayList<Contacto> listaSitios) {

			this.listaRecursos = listaSitios;
		}

		public Context getContext() {

			return context;
		}

		public void setContext(Context activity) {

			this.context = activity;
		}

		public int getCount() {

			return listaRecursos.size();
		}

		public Object getItem(int position) {

			return listaRecursos.get(position);
		}

		public long getItemId(int position) {

			// The position is used as the id, so ids carry no identity across reloads.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AQuery aq = new AQuery(context);

			ViewHolder viewH;
			// Child views are looked up once per newly inflated row and kept in a ViewHolder tag;
			// recycled rows read the tag back.
			if (convertView == null) {
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.b2b_fila_conversacion, parent, false);

				viewH.tv_autor = (TextView) convertView
						.findViewById(R.id.autor);
				viewH.tv_mensaje = (TextView) convertView
						.findViewById(R.id.mensaje);
				viewH.tv_fecha = (TextView) convertView
						.findViewById(R.id.fecha);
				viewH.foto = (ImageView) convertView.findViewById(R.id.foto);
				viewH.relative = (RelativeLayout) convertView
						.findViewById(R.id.relative);

				convertView.setTag(viewH);

			} else {
				viewH = (ViewHolder) convertView.getTag();
			}

			// A null field is skipped, so a recycled row keeps the text it showed for its previous
			// contact.
			if (listaRecursos.get(position).getNombre() != null) {
				viewH.tv_autor
						.setText(listaRecursos.get(position).getNombre());
			}
			
			if (listaRecursos.get(position).getMensaje() != null) {
				viewH.tv_mensaje
						.setText(listaRecursos.get(position).getMensaje());
			}
			
			if (listaRecursos.get(position).getFecha() != null) {
				viewH.tv_fecha
						.setText(listaRecursos.get(position).getFecha());
			}
			
			if (listaRecursos.get(position).getAvatar() != null) {
				// AQuery image(url, memCache, fileCache, targetWidth, fallbackId) caches the
				// avatar in memory and on file, downsamples it to a width of 400 and uses no
				// fallback resource (0).
				aq.id(viewH.foto).image(listaRecursos.get(position).getAvatar(), true,
						true, 400, 0);
			}

			// The listener is replaced on every bind, so a recycled row opens the chat for its
			// current position. The contact's id, nombre and avatar go to Chat as id_sitio, titulo
			// and imagen.
			viewH.relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ListadoChat.this,Chat.class);
					Bundle b = new Bundle();
					b.putString("id_sitio", listaRecursos.get(position).getId());
					b.putString("titulo", listaRecursos.get(position).getNombre());
					b.putString("imagen", listaRecursos.get(position).getAvatar());
					b.putInt("tipo", Enumerados.CHAT_PROFESIONAL);
					intent.putExtras(b);
					startActivity(intent);


				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView tv_autor,tv_mensaje,tv_fecha;
			ImageView foto;
			RelativeLayout relative;
		}

	}


}
