/*
 * Shows one chat conversation between the current user and another party, keeps a local SQLite
 * copy of it, and syncs with a CodeIgniter web API. onCreate reads the intent extras, builds the
 * header and list, then runs TraerMensajes. TraerMensajes loads the stored history and afterwards
 * calls traerNuevos. That call, like each "NotiChat" broadcast, leads to MensajesNuevos, which
 * downloads messages, stores them and appends them to the list. Sending stores and shows the text
 * at once, then EnviarChat posts it. tipoChat, chosen once from the extras, selects both the API
 * paths and the table used by every read and write.
 */
package com.dradaren.b2b.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.DatabaseHelper;
import com.dradaren.b2b.herramientas.DiscussArrayAdapter;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.OneComment;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Mensaje;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Chat extends Activity  {

	private ListView lv;
	Button enviar;
	String textico;
	private EditText editText1;
	private DiscussArrayAdapter adapter;
	/**
	 * Static so dameIdSitio can report the open conversation's other party without an instance;
	 * each new Chat overwrites it in obtener_bundle.
	 */
	static String id_sitio;
	CPreferencias cp;
	RelativeLayout arriba;
	LinearLayout encabezado;

	private SQLiteDatabase database;
	String id_usuario;

	Utils acceso = new Utils();

	/**
	 * Filled from both the local table (TraerMensajes) and the server (MensajesNuevos); it must
	 * exist before TraerMensajes runs because its background thread adds to it.
	 */
	ArrayList<Mensaje> mensajesDescargados;

	Context context;

	String titulo;

	DatabaseHelper helper;

	String imagen;

	BroadcastReceiver objBroadcast;

	int tipoChat;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2b_chatsitio);

		context = this;
		cp = new CPreferencias(context, MisPreferencias.NOMBREPREFERENCIAS);

		// The order of these calls matters: cp must exist before obtener_bundle, which may write a
		// preference. declarar_variables must find lv and enviar before rellenar_cuadros and
		// escuchadores use them.
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
		obtener_bundle();
		declarar_variables();
		rellenar_cuadros();
		escuchadores();
		recibir_eventos();

		mensajesDescargados = new ArrayList<Mensaje>();

		// Loads the stored history first; its onPostExecute then starts the server fetch.
		TraerMensajes cargar_bd = new TraerMensajes();
		cargar_bd.execute();

		int pos = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int Scroll = (v == null) ? 0 : v.getTop();

	}

	public void declarar_variables() {
		lv = (ListView) findViewById(R.id.listView1);

		enviar = (Button) findViewById(R.id.enviar);
		editText1 = (EditText) findViewById(R.id.editText1);
		arriba = (RelativeLayout) findViewById(R.id.arriba);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);

		final EncabezadoB2b encal = new EncabezadoB2b(this);

		encal.titulo.setText(getString(R.string.chat));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		encabezado.addView(encal);

	}

	/*
	 * Estas variables llegan con info en los extras del intent
	 */
	public void obtener_bundle() {

		Bundle bundle = getIntent().getExtras();
		id_sitio = bundle.getString("id_sitio");
		titulo = bundle.getString("titulo");
		imagen = bundle.getString("imagen");

		// An id_usuario extra overrides the preference value read in onCreate for this screen.
		if (bundle.getString("id_usuario") != null) {
			id_usuario = bundle.getString("id_usuario");
		}

		// tipoChat changes only for a positive "tipo". Otherwise it keeps its default of 0.
		// Throughout this class, Enumerados.CHAT_PROFESIONAL selects the usuario endpoints and the
		// chatienda table, and any other value selects business and chatprofesional.
		if (bundle.getInt("tipo") > 0) {
			tipoChat = bundle.getInt("tipo");
		}

		// The url extra is written to preferences under URLEncabezado, not kept in a field.
		if(bundle.getString("url")!=null){
			cp.setString(MisPreferencias.URLEncabezado, bundle.getString("url"));
		}
		
		
	}

	public void recibir_eventos() {
		objBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Unlike obtener_bundle, this takes getInt("tipo") as it is, so a missing "tipo"
				// extra sets tipoChat to 0 instead of keeping its value.
				if (acceso.comprobarConexion(Chat.this)) {
					Bundle bundle = getIntent().getExtras();
					titulo = bundle.getString("titulo");
					tipoChat = bundle.getInt("tipo");

					traerNuevos();

				} else {
					acceso.mostrarMensaje(Chat.this, "comprobar_conexion");

				}

			}

		};
		// Registered once per onCreate; finish or onDestroy releases it.
		registerReceiver(objBroadcast, new IntentFilter("NotiChat"));

	}

	public void escuchadores() {
		
		enviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				textico = editText1.getText().toString();
				// matches("") is true only for a zero-length string, so text made only of spaces
				// goes on to be sent.
				if (textico.matches("")) {
					acceso.mostrarMensaje(context, "chat_vacio");

				} else {

					acceso.OcultarTeclado(Chat.this, editText1);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(
							editText1.getWindowToken(), 0);
					// Comprobar conexion de internet
					if(acceso.comprobarConexion(context)){
						// cosasEnviarChat reads editText1 before it is cleared below, while the
						// background post uses textico, captured above, because the field is empty
						// by the time EnviarChat runs.
						cosasEnviarChat();
						// enviarChat is reached through this call by its name, so it must keep
						// that name and stay public.
						CallsWebServices.generarCookieThread(Chat.this,"com.dradaren.b2b.chat.Chat", "enviarChat", Chat.this);
					}else{
						acceso.mostrarMensaje(Chat.this, "comprobar_conexion");
					}
					

				}
				// Runs on every path, including the empty and offline branches.
				editText1.setText("");
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}

		});

	}

	public void enviarChat() {
		new EnviarChat().execute();
	}

	/*
	 * El usuario envio un comentario a la tienda, asi que guardamos su
	 * comentario en la BD
	 */
	@SuppressLint("SimpleDateFormat")
	protected void cosasEnviarChat() {

		Date tus = new Date();

		// Obtener la hora exacta en la que se envio el mensaje;
		Date date = new Date();
		// This is the same pattern that comparar_fecha parses when the row is read back.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
		String fechita = format.format(date);

		// Stored with the user as author and id_sitio as recipient, which is one of the two pairs
		// TraerMensajes queries.
		guardar_chat_tienda(id_usuario, id_sitio, editText1.getText()
				.toString(), fechita, context);

		Calendar c = Calendar.getInstance();
		 date = c.getTime();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String formattedDate = df.format(date);
		// false marks the user's own bubble; the other party's messages use true, as in
		// rellenar_lista.
		adapter.add(new OneComment(false, editText1.getText().toString(), cp
				.getString(MisPreferencias.NOMBRE_USUARIO), formattedDate, imagen,getString(R.string.escribio)));
		lv.setSelection(adapter.getCount() - 1);

	}

	public void rellenar_cuadros() {
		context = this;
		// Requires lv, so rellenar_cuadros must run after declarar_variables.
		adapter = new DiscussArrayAdapter(getApplicationContext(),
				R.layout.b2b_fila_contacto);

		context = this;
		lv.setAdapter(adapter);
		cp = new CPreferencias(this, MisPreferencias.NOMBREPREFERENCIAS);

	}

	/* rellenamos todos los mensajes de la conversacion, del usuario y de la tienda */
	void rellenar_lista(ArrayList<Mensaje> msj_viene) {

		Iterator<Mensaje> itr = msj_viene.iterator();
		while (itr.hasNext()) {
			Mensaje n = itr.next();

			// The two checks are complementary, so each message is added exactly once: the user's
			// own messages get the stored name and avatar, and all others get titulo and imagen.
			if (n.getIdautor().equals(id_usuario)) {
				adapter.add(new OneComment(false, n.getMessage(), cp
						.getString(MisPreferencias.NOMBRE_USUARIO), n.getFecha(),
						 cp.getString(MisPreferencias.AVATAR),getString(R.string.escribio)));

			}
			if (!n.getIdautor().equals(id_usuario)) {
				adapter.add(new OneComment(true, n.getMessage(), titulo,
						n.getFecha(),imagen,getString(R.string.respondio)));

			}

		}

		lv.setSelection(adapter.getCount() - 1);

	}

	private void scrollMyListViewToBottom() {
		// post defers the scroll until the list has laid out the rows just added.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.smoothScrollToPosition(adapter.getCount() - 1);
			}
		});
	}

	/**
	 * Not an Activity callback; only onStop calls it, and it has no body.
	 */
	public void onDestroyView() {

	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
		onDestroyView();

	}

	public void onDestroy() {
		super.onDestroy(); 
		// finish() lets go of the receiver already; a screen destroyed without it does so here.
		if (objBroadcast != null)
			unregisterReceiver(objBroadcast);
	}

	private class EnviarChat extends AsyncTask<Void, Void, JSONArray> {
		Boolean ok;

		@Override
		protected void onPreExecute() {

		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected JSONArray doInBackground(Void... params) {

			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

			// idpara is the other party and idautor is the user; the text comes from textico, not
			// from the cleared field.
			data.add(new BasicNameValuePair("idpara", id_sitio));
			data.add(new BasicNameValuePair("idautor", id_usuario));
			data.add(new BasicNameValuePair("msg", textico));
			JSONArray array = null;

			try {
				
				String url = "";
				
				if(tipoChat == Enumerados.CHAT_PROFESIONAL){
					url = "/usuario/putMensaje";
				}else{
					url = "/business/putMensaje";
				}
				
				CallsWebServices wb = CallsWebServices.getInstance();
				array = CallsWebServices.postTOjsonCodeIgniter(Chat.this,
						Enumerados.UrlApiCodeIgniter + url, data);

			} catch (Exception e) {

			}

			// Stays null when the post throws, since the catch discards the exception, so
			// onPostExecute shows "error".
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray resultado) {
			// null: the server did not take the message, which is already shown and stored here.
			if (resultado == null)
				acceso.mostrarMensaje(Chat.this, "error");
		}

	}

	// Traemos los mensajes nuevos del servidor y los guardamos en la BD para
	// mostrarlos siempre en el chat

	private class MensajesNuevos extends
			AsyncTask<Void, Void, ArrayList<Mensaje>> {

		ArrayList<Mensaje> mensaje_nuevo;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<Mensaje> doInBackground(Void... params) {

			String url;
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

			// The professional chat keys the request by idOtro and any other type by idtienda,
			// both set to id_sitio.
			if (tipoChat == Enumerados.CHAT_PROFESIONAL) {
				url = "/usuario/misMensajes";
				data.add(new BasicNameValuePair("idOtro", id_sitio));
			} else {
				url = "/business/misMensajes";
				data.add(new BasicNameValuePair("idtienda", id_sitio));

			}

			CallsWebServices wb = CallsWebServices.getInstance();
			JSONArray jsonArray = CallsWebServices.postTOjsonCodeIgniter(
					Chat.this, Enumerados.UrlApiCodeIgniter + url, data, false);

			JSONObject mensajeJson = null;
			mensaje_nuevo = new ArrayList<Mensaje>();
			mensaje_nuevo.clear();
			if (jsonArray != null) {
				try {

					// A missing key throws and ends the loop, keeping what was parsed before it:
					// if the third object lacks "avatar", only the first two are returned.
					for (int i = 0; i < jsonArray.length(); i++) {
						mensajeJson = jsonArray.getJSONObject(i);
						Mensaje msj = new Mensaje();

						msj.setIdautor(mensajeJson.getString("idautor"));
						msj.setIdpara(mensajeJson.getString("idpara"));
						msj.setMessage(mensajeJson.getString("mensaje"));
						msj.setFecha(mensajeJson.getString("fecha"));
						msj.setAvatar(mensajeJson.getString("avatar"));
						mensaje_nuevo.add(msj);

					}

				} catch (Exception ex) {

				}
			}
			Log.d("Tamanio de dentro", String.valueOf(mensaje_nuevo.size()));
			return mensaje_nuevo;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(ArrayList<Mensaje> respuesta) {
			Log.d("Tamanio de va", String.valueOf(respuesta.size()));
			acceso.OcultarTeclado(context, editText1);
			// An empty download changes nothing on screen or in the database.
			if (respuesta != null && respuesta.size() > 0) {
				Iterator<Mensaje> itr = respuesta.iterator();

				while (itr.hasNext()) {
					Mensaje n = itr.next();
					mensajesDescargados.add(n);
					Calendar c = Calendar.getInstance();
					Date date = c.getTime();
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The stored timestamp is the device's current time, not the server's "fecha".
					// So comparar_fecha below gets a same-day value and returns HH:mm for it.
					String formattedDate = df.format(date);

					// Saved with the server's author and the user as recipient. TraerMensajes will
					// find the row later only if that author equals id_sitio.
					guardar_chat_tienda(n.getIdautor(), id_usuario,
							n.getMessage(), formattedDate, context);

					/* Arreglar la hora de acuerdo a si fue hoy o si es otro dia */
					String fechaMostrada = comparar_fecha(formattedDate);

					// Every downloaded message is shown as the other party's, whatever its
					// idautor.
					adapter.add(new OneComment(true, n.getMessage(), titulo,
							fechaMostrada,imagen,getString(R.string.respondio)));

				}
				lv.setSelection(adapter.getCount() - 1);
			}

		}

	}

	private class TraerMensajes extends
			AsyncTask<Context, Void, ArrayList<Mensaje>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<Mensaje> doInBackground(Context... params) {

			// These locals shadow the helper and database fields, so this task opens and closes
			// its own connection.
			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase database = helper.getWritableDatabase();
			String sql = "";
			if(tipoChat == Enumerados.CHAT_PROFESIONAL){
				// Binds user→sitio and sitio→user in that order, so both directions of the
				// conversation are returned.
				sql = "SELECT * FROM chatienda WHERE (idautor= ? AND idpara= ?) OR (idautor= ? AND idpara= ?)";
			}else{
				sql = "SELECT * FROM chatprofesional WHERE (idautor= ? AND idpara= ?) OR (idautor= ? AND idpara= ?)";
			}
			
			Cursor c =  database.rawQuery(
					sql, new String[] { String.valueOf(id_usuario),
							String.valueOf(id_sitio), String.valueOf(id_sitio),
							String.valueOf(id_usuario) });

			if (c.moveToFirst()) {
				do {
					Mensaje msj = new Mensaje();
					// Reads columns by position 1 to 4. Those positions must hold the fields that
					// the insert in guardar_chat_tienda names, in the same order.
					msj.setIdautor(c.getString(1));
					msj.setIdpara(c.getString(2));
					msj.setMessage(c.getString(3));

					// Stored as display text, so later code sees HH:mm or the full stamp, not a
					// parseable date.
					String fechaMostrada = comparar_fecha(c.getString(4));

					msj.setFecha(fechaMostrada);

					mensajesDescargados.add(msj);

				} while (c.moveToNext());
			}
			c.close();
			database.close();

			// Returns the shared list itself, not a copy.
			return mensajesDescargados;
		}

		@Override
		protected void onPostExecute(ArrayList<Mensaje> item_re) {
			if (item_re != null) {

				rellenar_lista(item_re);
			}
			// Runs after the local history is shown, so server messages are appended below it.
			traerNuevos();
		}

	}

	public void traerMensajes() {

		MensajesNuevos mensajes = new MensajesNuevos();
		mensajes.execute();

	}

	public void traerNuevos() {

		if(acceso.comprobarConexion(Chat.this)){
			CallsWebServices.generarCookieThread(Chat.this,
					"com.dradaren.b2b.chat.Chat", "traerMensajes", Chat.this);
		}else{
			acceso.mostrarMensaje(Chat.this, "comprobar_conexion");
		}

	}

	/*
	 * Si el mensaje fecha es de hoy, mostrar la hora, sino mostrar la fecha del
	 * mensaje
	 */

	@SuppressLint("SimpleDateFormat")
	public String comparar_fecha(String fecha_param) {

		// A value that fails to parse leaves retorno as "", so the row shows an empty time.
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date fecha = null;
		String retorno = "";
		try {
			fecha = formatoDelTexto.parse(fecha_param);
			Date fechaActual = new Date();

			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(fecha);
			cal2.setTime(fechaActual);
			// Same day means equal year and day-of-year in the device's default time zone.
			boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
					&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
							.get(Calendar.DAY_OF_YEAR);

			if (sameDay) {
				String hora = "";
				hora += cal1.get(Calendar.HOUR_OF_DAY);
				if (hora.length() == 1) {
					// 0 + hora concatenates into a string: hour 9 gives "9", then "09"; minute 5
					// becomes "05", giving "09:05".
					hora = 0 + hora;
				}

				String minutos = "";
				minutos += cal1.get(Calendar.MINUTE);
				if (minutos.length() == 1) {
					minutos = 0 + minutos;
				}

				retorno = hora + ":" + minutos;

			} else {
				// Messages from other days keep the full "yyyy-MM-dd HH:mm:ss" text unchanged.
				retorno = fecha_param;
			}

		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return retorno;
	}

	public void guardar_chat_tienda(String idautor, String idpara,
			String message, String fecha, Context context) {
		// Opens a fresh helper and database per insert, keeps them in the fields, and closes the
		// database after the write.
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
		// The table is chosen by the same test TraerMensajes uses, so saved rows are the ones it
		// reads back.
		if(tipoChat == Enumerados.CHAT_PROFESIONAL){
			database.execSQL("INSERT INTO chatienda (idautor,idpara,message,fecha)  Values (?, ?, ?, ?);",
					new Object[] { idautor, idpara, message, fecha });

		}else{
			
			database.execSQL("INSERT INTO chatprofesional (idautor,idpara,message,fecha)  Values (?, ?, ?, ?);",
					new Object[] { idautor, idpara, message, fecha });
		}
		

		database.close();
		

	}

	/**
	 * Returns whatever the most recently created Chat read from its extras, or null before any.
	 */
	public static String dameIdSitio() {
		return id_sitio;
	}

	public void finish() {
		super.finish();
		if (objBroadcast != null) {
			registerReceiver(objBroadcast, new IntentFilter("NotiChat"));
			unregisterReceiver(objBroadcast);
			// Nulling the field makes onDestroy skip its own unregister call after finish has run.
			objBroadcast = null;
		}
	}

}
