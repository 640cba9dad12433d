/*
 * Builds a side drawer that shows the user's name and avatar, links to other screens, and a list
 * of notifications loaded from the server. Each network action first asks
 * CallsWebServices.generarCookieThread for a cookie, passing this fragment and the name of a
 * method (traerNoti, marcarNotificacion, borrarNotificacion or borrarNotificaciones) to call next.
 * Each of those methods starts an AsyncTask that posts to the notification API and then updates
 * the list on the UI thread. The tasks share notificacionesDescargadas, the adapter bound to
 * lista, and the idNotificacion and posicion_marcada values that row clicks set. onCreateView must
 * run before cargar_notificaciones, because it finds the views and opens the preferences.
 */
package com.dradaren.b2b.menu_izquierda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.R;
import com.dradaren.b2b.agenda.ListadoAgenda;
import com.dradaren.b2b.chat.Chat;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Notificacion;
import com.dradaren.b2b.reunion.DameReunion;
import com.dradaren.b2b.reunion.MisReuniones;
import com.dradaren.utils.customViews.NonScrollableListView;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes a Handler and a FragmentManager. The
 * empty constructor is kept beside it.
 */
@SuppressLint("ValidFragment")
public class MenuIzquierda  extends Fragment	{

	View v;
	String id_usuario,idotro,email,minombre;
	LinearLayout linear_comunidad,linear_contactos,linear_agenda,linear_misreuniones;
	ImageView borrar_todas;
	TextView sin, nombre;
	NotificacionesAdapter notificacionAdapter;
	ArrayList<Notificacion> notificacionesDescargadas;
	CPreferencias cp;
	RelativeLayout imagen;
	/**
	 * The flag is static, so every instance of the drawer reads and writes the same value.
	 */
	public static boolean cargadasNotificaciones = false;
	NonScrollableListView lista;
	public ImageView avatar_relative;
	RelativeLayout perfil;
	Button config;
	FragmentManager frmManager;
	Cargar_Notificaciones cargar;
	Context context;
	/**
	 * These are single slots written by row clicks and read later by the cookie callbacks and
	 * their tasks. If two rows are clicked before a callback runs, the last row's values are the
	 * ones used.
	 */
	int posicion_marcada, idNotificacion,tipo_notificacion;
	Utils acceso = new Utils();
	/**
	 * Read from preferences in onCreateView.
	 */
	boolean encendido = false;
	/**
	 * Receives the message from cerrar_menu. It stays unset when the empty constructor is used.
	 */
	Handler mHandler;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// ---------------------------------------------------------------------------------------------------------------------------------------------------

	public MenuIzquierda() {  }

	/**
	 * Keeps the handler that cerrar_menu signals and the fragment manager.
	 */
	public MenuIzquierda(Handler rHandler,FragmentManager frmManager) { 
		mHandler = rHandler;
		this.frmManager = frmManager;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.b2b_menuizquierda, container, false); 
		// Each new drawer view starts as not loaded. Cargar_Notificaciones.onPostExecute sets the
		// flag again.
		cargadasNotificaciones = false;

		// The activity is the context for the preferences, the dialogs, the adapter and the image
		// loading.
		context = getActivity();
		cp = new CPreferencias(context, MisPreferencias.NOMBREPREFERENCIAS);
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
		minombre = cp.getString(MisPreferencias.NOMBRE_USUARIO);
		encendido = cp.getBoolean(MisPreferencias.RADIO_ENCENDIDA);

		// Order matters: rellenar_variables and escuchadores both use the views that
		// declarar_variables finds.
		declarar_variables();
		rellenar_variables();
		escuchadores();
		acceso = new Utils();

		return v;
	}
	
	/**
	 * Empties the list on screen first, then downloads a new page. The new adapter wraps the same
	 * list object that was just cleared, so the old rows disappear at once. On the first call the
	 * field is still null and this step is skipped.
	 */
	public void cargar_notificaciones(){
		
		if(notificacionesDescargadas != null){

			notificacionesDescargadas.clear();
			notificacionAdapter = new NotificacionesAdapter(notificacionesDescargadas, context);

			lista.setAdapter(notificacionAdapter);
			notificacionAdapter.notifyDataSetChanged();
		}

		// When offline, a message is shown and no download starts, so the list stays empty.
		if(acceso.comprobarConexion(getActivity())){
			CallsWebServices.generarCookieThread(getActivity(), "com.dradaren.b2b.menu_izquierda.MenuIzquierda", "traerNoti", this);
		}
		else acceso.mostrarMensaje(getActivity(), "comprobar_conexion");
	}

	// Invoked by name from CallsWebServices.generarCookieThread once the cookie is ready
	public void traerNoti(){ 
		// A new task is made on each call, because an AsyncTask instance can be executed only
		// once.
		cargar = new Cargar_Notificaciones();
		cargar.execute(getActivity());
	}


	private void escuchadores(){
	

		// Agenda and meetings screens are started through the hosting activity.
		linear_agenda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ListadoAgenda.class);
				getActivity().startActivity(intent);
			}
		});
		
		linear_misreuniones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MisReuniones.class);
				getActivity().startActivity(intent);
			}
		});
		
		// The community screen gets tipo 1 in its extras and is started from the fragment itself.
		linear_comunidad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(getActivity(), AroundMe.class);
                Bundle b = new Bundle();
                b.putInt("tipo", 1);  
                intent.putExtras(b); 
				startActivity(intent);	
			}
		});
		
		// startActivityForResult is called on the activity with request code 1. The result
		// therefore goes to the activity's onActivityResult, not to this fragment.
		config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Configurar.class);
				getActivity().startActivityForResult(intent, 1);				
			}
		});
		
		borrar_todas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no notifications are loaded. Deletion of all items always
				// asks for confirmation first.
				if(notificacionesDescargadas!= null &&notificacionesDescargadas.size()>0){					
					if(acceso.comprobarConexion(context)){

						AlertDialog.Builder  myDialog = new AlertDialog.Builder(getActivity());
						myDialog.setMessage(getString(R.string.seguro_todas_notificaciones));
						myDialog.setPositiveButton(
								getString(R.string.si), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming asks for a cookie, whose callback
										// borrarNotificaciones starts BorrarTodasNotificaciones.
										CallsWebServices.generarCookieThread(getActivity(), "com.dradaren.b2b.menu_izquierda.MenuIzquierda", "borrarNotificaciones", MenuIzquierda.this);
									}
								});
						myDialog.setNegativeButton(
								getString(R.string.no), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						myDialog.show();        	

					}
					else acceso.mostrarMensaje(getActivity(), "comprobar_conexion");
				}
			}
		});
	}

	/**
	 * Tells the handler given to the constructor to act, by sending a message whose obj is the
	 * text TriggerTimeline. The handler decides what that means.
	 */
	protected void cerrar_menu() {
		Message msg = new Message();
		msg.setTarget(mHandler);
		msg.obj = "TriggerTimeline";
		msg.sendToTarget();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// DECLARAR VARIABLES
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private void declarar_variables() {

		// Looks up every view in the inflated layout b2b_menuizquierda. The later setup methods
		// and the listeners read these fields.
		avatar_relative = (ImageView) v.findViewById(R.id.avatar);
		
		borrar_todas = (ImageView) v.findViewById(R.id.borrar_todas);

		nombre = (TextView) v.findViewById(R.id.nombre);
		sin = (TextView) v.findViewById(R.id.existen);
		lista = (NonScrollableListView) v.findViewById(R.id.lista);
		perfil = (RelativeLayout) v.findViewById(R.id.perfil);
		
		config = (Button) v.findViewById(R.id.config);

		linear_comunidad = (LinearLayout) v.findViewById(R.id.linear_comunidad);
		linear_contactos = (LinearLayout) v.findViewById(R.id.linear_contactos);
		linear_agenda = (LinearLayout) v.findViewById(R.id.linear_agenda);
		linear_misreuniones = (LinearLayout) v.findViewById(R.id.linear_misreuniones);

	}


	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	// RELLENAR VARIABLES
	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	private void rellenar_variables(){

		// AQuery writes the stored user name into the name view.
		AQuery aq = new AQuery(getActivity());
		aq.id(nombre).text(minombre);
				
		// A stored avatar URL is loaded with memory and file caching and a fade-in. A null value
		// or the text no shows the default user picture instead.
		if(cp.getString(MisPreferencias.AVATAR) != null&& !cp.getString(MisPreferencias.AVATAR).equalsIgnoreCase("no")){
			aq.id(avatar_relative).image(cp.getString(MisPreferencias.AVATAR), true, true, 0,0,null,AQuery.FADE_IN);
		}
		else aq.id(avatar_relative).image(R.drawable.usuario);

	}



	// ------------------------------------------------------------------------------------------------------------------------------------------------
	// ADAPTER Notificaciones
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	public class NotificacionesAdapter extends BaseAdapter {

		/**
		 * The adapter holds the list it is given, not a copy. Clearing or removing items in
		 * notificacionesDescargadas shows on screen after notifyDataSetChanged, as long as it is
		 * the same object.
		 */
		private ArrayList<Notificacion> listaNotificaciones;
		private Context context;
		/**
		 * Set from the notification's idrecurso when a row is tapped.
		 */
		String id_noti;
		public NotificacionesAdapter(ArrayList<Notificacion> listaNotificaciones,Context context) {
			this.listaNotificaciones=listaNotificaciones;
			this.context=context;
		}
		@Override
		public int getCount() { return this.listaNotificaciones.size(); }
		@Override
		public Object getItem(int position) { return this.listaNotificaciones.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every view below is looked up again and its listeners are
			// replaced for the current position.
			if (convertView == null) { convertView=(LayoutInflater.from(context).inflate(R.layout.b2b_fila_notificacion, parent, false)); }

			RelativeLayout marco = (RelativeLayout)convertView.findViewById(R.id.marco);		
			TextView autor = (TextView)convertView.findViewById(R.id.autor);
			TextView descripcion = (TextView)convertView.findViewById(R.id.descripcion);
			TextView fecha = (TextView)convertView.findViewById(R.id.fecha);
			TextView tipo = (TextView)convertView.findViewById(R.id.tipo);

			ImageView avatar = (ImageView)convertView.findViewById(R.id.avatar);
			ImageView borrar = (ImageView)convertView.findViewById(R.id.borrar);



			// Declared final so the click listeners below can capture this notification.
			final Notificacion notificacion = listaNotificaciones.get(position);


			if(notificacion.getDescripcion() != null ) descripcion.setText(notificacion.getDescripcion());
			if(notificacion.getSitio() != null) autor.setText(notificacion.getSitio());

			// A tap records the position, marks the item read if online, closes the menu, and then
			// opens a screen that depends on the type. getTipo must hold numeric text, because
			// Integer.parseInt is applied to it.
			marco.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {

					posicion_marcada=position;
					Utils acceso = new Utils();
					id_noti = notificacion.getIdrecurso();			
					tipo_notificacion = Integer.parseInt(notificacion.getTipo());

					// Marking as read needs a connection. The menu closes and navigation happens
					// either way.
					if (acceso.comprobarConexion(context)){
						idNotificacion = notificacion.getIdnotificacion();
						// The callback marcarNotificacion reads idNotificacion, which is set just
						// above.
						CallsWebServices.generarCookieThread(getActivity(), "com.dradaren.b2b.menu_izquierda.MenuIzquierda", "marcarNotificacion", MenuIzquierda.this);
					}

					cerrar_menu();

					tipo_notificacion=Integer.parseInt(notificacion.getTipo());

					// NOTIFICACION_CHAT_TIENDA opens Chat with tipo CHAT_EMPRESA and
					// NOTIFICACION_CHAT_PROFESIONAL opens Chat with tipo CHAT_PROFESIONAL; both use
					// id_sitio and the shop name. NOTIFICACION_REUNION opens the meeting by id_sitio.
					// Any other type is only marked read.
					switch (tipo_notificacion) {

					case Enumerados.NOTIFICACION_CHAT_TIENDA:
					
						Bundle b = new Bundle();
						b.putString("id_sitio", notificacion.getId_sitio());
						b.putString("titulo", notificacion.getSitio());
						b.putString("imagen", notificacion.getAvatar());
						b.putString("id_usuario", cp.getString(MisPreferencias.ID_USUARIO));
						b.putString("url", Enumerados.UrlEncabezado);
						b.putInt("tipo", Enumerados.CHAT_EMPRESA);
						Intent intent = new Intent(context, Chat.class);
						intent.putExtras(b); 
						startActivity(intent);			    
				

						break;
					case Enumerados.NOTIFICACION_REUNION:
						// Passes the activity and the notification's id_sitio to DameReunion.
						new DameReunion(getActivity(), notificacion.getId_sitio());
						

						break;
					case Enumerados.NOTIFICACION_CHAT_PROFESIONAL:
					
						Bundle bu = new Bundle();
						bu.putString("id_sitio", notificacion.getId_sitio());
						bu.putString("titulo", notificacion.getSitio());
						bu.putString("imagen", notificacion.getAvatar());
						bu.putString("id_usuario", cp.getString(MisPreferencias.ID_USUARIO));
						bu.putString("url", Enumerados.UrlEncabezado);
						bu.putInt("tipo", Enumerados.CHAT_PROFESIONAL);
						Intent intents = new Intent(context, Chat.class);
						intents.putExtras(bu); 
						startActivity(intents);	
					
						break;

					default:
						break;
					
					}
				}
			});

			// Only NOTIFICACION_CHAT_TIENDA and NOTIFICACION_REUNION get a label. Other types set
			// empty text, which also clears a label left on a recycled row.
			if(notificacion.getTipo()!= null){
				String aux = "";
				switch (Integer.parseInt(notificacion.getTipo())) {
				case Enumerados.NOTIFICACION_CHAT_TIENDA: aux = getString(R.string.chat_empresa); break;
				case Enumerados.NOTIFICACION_REUNION: aux = getString(R.string.reunion);
				default:	break;
				}
				tipo.setText(aux);
			}


			AQuery aq = new AQuery(context);

			// Chat types (NOTIFICACION_CHAT_TIENDA and NOTIFICACION_CHAT_PROFESIONAL) show the
			// notification avatar. Others show the first avatartienda image, or the default picture
			// when that image is null or empty.
			if(notificacion.getTipo().equalsIgnoreCase(String.valueOf(Enumerados.NOTIFICACION_CHAT_PROFESIONAL)) ||notificacion.getTipo().equalsIgnoreCase(String.valueOf(Enumerados.NOTIFICACION_CHAT_TIENDA)))	{
				// Loads the image with memory and file caching, scaled to a target width of 200.
				if(notificacion.getAvatar()!=null)aq.id(avatar).image(notificacion.getAvatar(), true, true, 200,0);
				else aq.id(avatar).image(R.drawable.usuario);
			}
			else{
				if( notificacion.getImagenes()!= null && notificacion.getImagenes().size()>0){
					if(notificacion.getImagenes().get(0)!=null&& !notificacion.getImagenes().get(0).equalsIgnoreCase(""))aq.id(avatar).image(notificacion.getImagenes().get(0), true, true, 200,0);
					else aq.id(avatar).image(R.drawable.usuario);
				}
				else aq.id(avatar).image(R.drawable.usuario);
			}

			// Unread items (leido 0) use gris_b2b and read items use gris_smallshi. After
			// MarcarNotificacion sets leido to 1 and refreshes the adapter, the row is redrawn in
			// the read color.
			marco.setBackgroundColor(notificacion.getLeido()==0? getResources().getColor(R.color.gris_b2b):getResources().getColor(R.color.gris_smallshi));

			// The id and position are stored before the dialog opens. BorrarNotificacion uses them
			// after the cookie callback, and removes the row at that index when the server
			// replies.
			borrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(acceso.comprobarConexion(context)){	
						idNotificacion = notificacion.getIdnotificacion();
						posicion_marcada = position;
						
						AlertDialog.Builder  myDialog = new AlertDialog.Builder(getActivity());
						myDialog.setMessage(getString(R.string.seguro_una_notificacion));
						myDialog.setPositiveButton(
								getString(R.string.si), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CallsWebServices.generarCookieThread(getActivity(), "com.dradaren.b2b.menu_izquierda.MenuIzquierda", "borrarNotificacion", MenuIzquierda.this);
									}
								});
						myDialog.setNegativeButton(
								getString(R.string.no), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						myDialog.show();        	
					}
					else acceso.mostrarMensaje(getActivity(), "comprobar_conexion");
				}
			});


			return convertView;
		}

	}

	

	@Override
	public void onResume() { 
		super.onResume(); 
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
	}

	@Override
	public void onStop() {
		super.onStop();
		onDestroy();
		onDestroyView();
	}

	/**
	 * Downloads the user's notifications on a background thread and binds them to the list on the
	 * UI thread. The Context argument passed to execute is not read.
	 */
	private class Cargar_Notificaciones extends AsyncTask<Context, Void, ArrayList<Notificacion>> {

		@Override
		protected void  onPreExecute() { }

		@Override
		protected ArrayList<Notificacion> doInBackground(Context... params) {

			// The page is read into a list of its own. onPostExecute puts it in the field on the UI
			// thread and binds this same list to the adapter, so indexes taken from the adapter's rows
			// match notificacionesDescargadas.
			ArrayList<Notificacion> descargadas = new ArrayList<Notificacion>();	
			JSONArray json_array;

			try { 
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(); 
				// The request sends appid as a fixed value to the notificacion/get endpoint.
				data.add(new BasicNameValuePair("appid","2"));
				json_array = CallsWebServices.getInstance().postTOjsonCodeIgniter(getActivity(), Enumerados.UrlApiCodeIgniter+"/notificacion/get", data);

				// A null response leaves the list empty. onPostExecute then shows the
				// no-notifications label.
				if (json_array!=null) {


					// Each object maps as follows: mensaje to descripcion, recursoid to id_sitio,
					// recursoid2 to idrecurso, nombretienda to sitio. A missing key makes
					// getString or getInt throw a JSONException. Parsing stops there, and the
					// items already added are kept.
					for(int i=0;i<json_array.length();i++){

						JSONObject e = json_array.getJSONObject(i);

						Notificacion notificacion= new Notificacion();
						notificacion.setTipo(e.getString("tipo"));
						notificacion.setDescripcion(e.getString("mensaje"));
						notificacion.setIdnotificacion(e.getInt("id"));
						notificacion.setIdusuario(e.getString("userid"));
						notificacion.setAvatar(e.getString("avatar"));
						notificacion.setIdrecurso(e.getString("recursoid2"));
						notificacion.setLeido(e.getInt("leido"));
						notificacion.setId_sitio(e.getString("recursoid"));
						// A missing avatartienda key also throws here, which ends the loop for
						// this item and all later ones.
						JSONArray matriz_avatares= e.getJSONArray("avatartienda");
						traerArrayImagenes(notificacion, matriz_avatares);						
						notificacion.setSitio(e.getString("nombretienda"));
						if(e.getString("avatar")!= null) notificacion.setAvatar(e.getString("avatar"));						
						descargadas.add(notificacion);
					}
				}
			} catch (JSONException e) { Log.e("log_tag", "Error parsing data "+e.toString()); }

			return descargadas;
		}


		protected void  onPostExecute(ArrayList<Notificacion> item_re) {

			// This static flag becomes true after any finished load, including an empty or partly
			// parsed one. It is set back when a new drawer is built (onCreateView).
			cargadasNotificaciones = true; 
			notificacionesDescargadas = item_re;
			// An empty result only shows the label. No new adapter is bound in that case, so the
			// one set by cargar_notificaciones stays on the old, cleared list.
			if(item_re != null){

				if(item_re.size()==0){
					sin.setVisibility(View.VISIBLE);
				}
				else{
					notificacionAdapter = new NotificacionesAdapter(item_re,context);
					lista.setAdapter(notificacionAdapter);

					sin.setVisibility(View.GONE);
				}

			}

		}
	}


	/**
	 * Collects the imagen field of each object in the array, in order, into the notification's
	 * image list. Any error stops the collection and keeps the images read so far. A null array
	 * gives an empty list, and a list is always set.
	 */
	public void traerArrayImagenes(Notificacion notificacion, JSONArray matrizava) throws JSONException{

		ArrayList<String> imagenes = new ArrayList<String>();
		if(matrizava!=null){
			try{
				int len1 = matrizava.length();
				for(int i=0;i<len1;i++){
					imagenes.add(matrizava.getJSONObject(i).getString("imagen"));
				}
			}catch (Exception e) {
			}
		}

		notificacion.setImagenes(imagenes);

		if(imagenes.size()>0){
			String s = imagenes.get(0);

		}
	}

	/**
	 * Called by name after the cookie is ready. It sends the idNotificacion stored by the last row
	 * tap.
	 */
	public void marcarNotificacion(){

		MarcarNotificacion marcar_notificacion = new MarcarNotificacion();
		marcar_notificacion.execute(idNotificacion);

	}

	public void borrarNotificacion(){ 
		BorrarNotificacion borrar_notificacion = new BorrarNotificacion();
		borrar_notificacion.execute(idNotificacion);


	} 
	/**
	 * Called by name after the delete-all confirmation.
	 */
	public void borrarNotificaciones(){ 

		BorrarTodasNotificaciones borrar_todas = new BorrarTodasNotificaciones();
		borrar_todas.execute();
	}




	/**
	 * Posts the notification id to marcarLeido. Any non-null response counts as success.
	 */
	private class MarcarNotificacion extends AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected void  onPreExecute() { 
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			int id_notificacion = params[0];

			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("notificacionid",String.valueOf(id_notificacion)));
			return CallsWebServices.getInstance().postTOjsonCodeIgniter(getActivity(), Enumerados.UrlApiCodeIgniter+"/notificacion/marcarLeido", data);
		}

		protected void onPostExecute(JSONArray devuelve_ok) {

			if(devuelve_ok!=null)
			{		    	
				// Sets the read flag on the row at posicion_marcada and refreshes the bound
				// adapter, so the row changes color.
				notificacionesDescargadas.get(posicion_marcada).setLeido(1);
				
				NotificacionesAdapter notificacionAdapter = (NotificacionesAdapter)lista.getAdapter();
				notificacionAdapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Posts the notification id to the delete endpoint. Any non-null response counts as success.
	 */
	private class BorrarNotificacion extends AsyncTask<Integer, Void, JSONArray> {

		@Override
		protected void  onPreExecute() { 
		}

		@Override
		protected JSONArray doInBackground(Integer... params) {
			int id_notificacion = params[0];

			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("notificacionid",String.valueOf(id_notificacion)));
			return CallsWebServices.getInstance().postTOjsonCodeIgniter(getActivity(), Enumerados.UrlApiCodeIgniter+"/notificacion/delete", data);
		}

		protected void onPostExecute(JSONArray devuelve_ok) {

			if(devuelve_ok!=null)
			{		    	
				// posicion_marcada is an int, so ArrayList.remove deletes by index and later rows
				// shift up one place. For example, deleting index 1 of three items moves the old
				// index 2 to index 1.
				notificacionesDescargadas.remove(posicion_marcada);
				NotificacionesAdapter notificacionAdapter = (NotificacionesAdapter)lista.getAdapter();
				notificacionAdapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Asks the server to delete every notification, then empties the local list when the reply is
	 * not null.
	 */
	private class BorrarTodasNotificaciones extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void  onPreExecute() { }

		@Override
		protected JSONArray doInBackground(Void... params) {

			// The request carries no form fields, so the data argument is null.
			return CallsWebServices.getInstance().postTOjsonCodeIgniter(getActivity(), Enumerados.UrlApiCodeIgniter+"/notificacion/deleteAll", null);
		}

		protected void onPostExecute(JSONArray devuelve_ok) {

			if(devuelve_ok!=null)
			{		    	
				// Clearing the shared list and notifying the adapter removes every row from the
				// screen.
				notificacionesDescargadas.clear();
				NotificacionesAdapter notificacionAdapter = (NotificacionesAdapter)lista.getAdapter();
				notificacionAdapter.notifyDataSetChanged();
			}
		}

	}

	 
	
}
