/*
 * Activity that shows one shop's catalogue as a horizontal strip of section tabs above a content
 * container. onCreate reads the site, parent id, title, mode and an optional product and promo
 * from the intent extras. In "catalogo" mode it checks the connection and hands
 * CallsWebServices.generarCookieThread this activity and the method name obtenerSeccion.
 * obtenerSeccion starts Obtener_Seccion, which posts the site and parent id to getCatalogo, builds
 * the tab list, paints the strip and places Secciones_Padre in the container. In "detalle" mode it
 * places DetalleProducto in the container directly. A tab tap either opens Productos for that
 * section or reloads the catalogue, and a cart broadcast updates the order count.
 */
package com.dradaren.b2b.tienda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.b2b.objetos.ObjetoPromo;
import com.dradaren.b2b.objetos.Producto;
import com.dradaren.b2b.objetos.Talla;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.fragmentos.Cnavegar;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.views.HorizontalListView;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the loaded sections in the static seccion and linear_adapter, so actualizarSeccionMarcada
 * can move the tab mark without an instance.
 */
public class Secciones_Fragment extends FragmentActivity {

	String id_usuario;
	CPreferencias cp;
	Cursor data;
	LinearLayout encabezado;
	HorizontalListView marcogeneral;
	/**
	 * onPostExecute paints the tab strip only while this is true.
	 */
	boolean primera = true;
	/**
	 * id_padre is sent to the server and changes on tab taps; id_padre_copy keeps the parent from
	 * the intent and becomes the id of the leading "all" tab.
	 */
	String id_sitio, id_padre, id_producto, id_padre_copy, titulo, idSeleccionado, tituloSeleccionado, quecarga;
	private SQLiteDatabase database;
	SeccionAdapter_Una seccion_adapter_una;
	/**
	 * Sections from the server without the leading "all" tab; this is the list handed to
	 * Secciones_Padre.
	 */
	ArrayList<ObjMuro> copia;
	ProgressDialog dialog_ce;
	ImageView anadir;
	FragmentManager fragment_manager = getSupportFragmentManager();
	ArrayList<Talla> tallas = new ArrayList<Talla>();
	Utils acceso = new Utils();
	/**
	 * Rebuilt on each load by doInBackground: the "all" tab at index 0, then every server section.
	 */
	static ArrayList<ObjMuro> seccion;
	int tipo;
	ArrayList<ObjetoPromo> promos = new ArrayList<ObjetoPromo>();
	ArrayList<Producto> productos;
	Obtener_Seccion obtener_seccion;
	static LineaSeccion linear_adapter;
	ObjetoPromo promoSeleccionada;
	Producto productoSeleccionado;
	Handler msgHandler;
	BroadcastReceiver objBroadcast;
	/**
	 * Order count from the "numero" extra of the ActualizarCarro broadcast; a "carro" message
	 * through msgHandler sets it back to 0.
	 */
	int npedidos = 0;

	public Secciones_Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_seccion_fragment);
		// Extras come first because declarar_variables puts titulo in the header. rellenar_cuadros
		// must create the adapters before any load paints into them.
		obtener_bundle();
		declarar_variables();
		rellenar_cuadros();
		recibir_eventos();
		npedidos = 0;
		// msgHandler is built before the mode branches because DetalleProducto and, later,
		// Productos and Secciones_Padre receive it.
		if (msgHandler == null) {
			msgHandler = new Handler() {
				@SuppressLint("HandlerLeak")
				@Override
				public void handleMessage(Message msg) {
					String valor = (String) msg.obj;
					if ("carro".equals(valor)) {
						npedidos = 0;
					}
				}
			};
		}

		// With no connection a message is shown and nothing is loaded.
		if (quecarga.equalsIgnoreCase("catalogo")) {
			if (!acceso.comprobarConexion(this)) {
				acceso.mostrarMensaje(
						(Secciones_Fragment.this).getApplicationContext(),
						"comprobar_conexion");
				return;
			}
			CallsWebServices
					.generarCookieThread(
							this,
							"com.dradaren.b2b.tienda.Secciones_Fragment",
							"obtenerSeccion", this);

		}
		if (quecarga.equalsIgnoreCase("detalle")) {
			if (acceso.comprobarConexion(this)) {
				Cnavegar objNavegar = new Cnavegar();
				DetalleProducto det;
				// productoSeleccionado must be present in this mode, since its category is read in
				// both branches; the promo is passed only when the intent carried one.
				if (promoSeleccionada != null)
					det = new DetalleProducto(productoSeleccionado,
							productoSeleccionado.getCategoria(), id_sitio,
							msgHandler, promoSeleccionada);
				else
					det = new DetalleProducto(productoSeleccionado,
							productoSeleccionado.getCategoria(), id_sitio,
							msgHandler);

				objNavegar.CambiarFragmentoNorm(R.id.contenedor, det,
						"DetalleProducto", fragment_manager);
			} else {
				acceso.mostrarMensaje(
						(Secciones_Fragment.this).getApplicationContext(),
						"comprobar_conexion");
			}

		}

	}
	

	/**
	 * Stores the task in obtener_seccion so onStop can cancel it and onResume can see that it was
	 * cancelled.
	 */
	public void obtenerSeccion() {
		obtener_seccion = new Obtener_Seccion();
		obtener_seccion.execute(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onStop cancelled starts again.
		if (obtener_seccion != null && obtener_seccion.isCancelled())
			obtenerSeccion();
	}

	private void declarar_variables() {
		anadir = (ImageView) findViewById(R.id.anadir);
		cp = new CPreferencias(this, MisPreferencias.NOMBREPREFERENCIAS);
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
		marcogeneral = (HorizontalListView) findViewById(R.id.marcogeneral1);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.catalogo) + " de " + titulo);
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				(Secciones_Fragment.this).finish();
			}
		});

		encabezado.addView(encal);
	}

	private void obtener_bundle() {

		// Both serializable extras are optional and stay null when absent. The string extras are
		// copied as they are, and id_padre is read twice so the copy keeps the first value after
		// taps change id_padre.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle.getSerializable("promo") != null) {
			promoSeleccionada = (ObjetoPromo) bundle.getSerializable("promo");
		}
		if (bundle.getSerializable("producto") != null) {
			productoSeleccionado = (Producto) bundle
					.getSerializable("producto");
		}

		id_sitio = bundle.getString("id_sitio");
		id_padre = bundle.getString("id_padre");
		id_padre_copy = bundle.getString("id_padre");
		titulo = bundle.getString("titulo");
		quecarga = bundle.getString("quecarga");
		id_producto = bundle.getString("id_producto");

	}

	/**
	 * Makes two new empty adapters over separate lists. Calling it again discards whatever both
	 * adapters held.
	 */
	void rellenar_cuadros() {
		ArrayList<ObjMuro> items = new ArrayList<ObjMuro>();
		ArrayList<ObjMuro> items_dos = new ArrayList<ObjMuro>();
		seccion_adapter_una = new SeccionAdapter_Una(this,
				R.layout.b2b_fila_foro, items);
		linear_adapter = new LineaSeccion(this,
				R.layout.b2b_boton_timeline, items_dos);

	}

	void pintame_secciones(final ArrayList<ObjMuro> viene) {
		// Each section goes into both adapters. The strip gets its adapter only when the list is
		// non-empty, but the click listener is set either way.
		if (viene.size() != 0) {
			for (ObjMuro n : viene) {
				seccion_adapter_una.add(n);
				linear_adapter.add(n);
			}
			marcogeneral.setAdapter(linear_adapter);

		}

		marcogeneral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				// Position 0 is the "all" tab that doInBackground puts first.
				if (position == 0) {
					rellenar_cuadros();
				}
				ObjMuro n = viene.get(position);
				n.setChecked(true);
				id_padre = String.valueOf(n.getId());
				tituloSeleccionado = n.getTitulo();
				idSeleccionado = String.valueOf(n.getId());
				// Server sections carry inicio "0" and open Productos with their own product list.
				// The "all" tab carries "1" and reloads the catalogue with its id, which is the
				// intent's parent.
				if (n.getInicio().equalsIgnoreCase("0")) {
					Cnavegar objNavegar = new Cnavegar();
					Productos afrm = new Productos(n.getProductos(),
							idSeleccionado, id_sitio, tituloSeleccionado,
							fragment_manager, msgHandler);

					objNavegar.CambiarFragmento(R.id.contenedor, afrm,
							"Productos", fragment_manager);

				} else {
					id_padre = String.valueOf(n.getId());
					if (!acceso
							.comprobarConexion(Secciones_Fragment.this)) {
						acceso.mostrarMensaje(
								(Secciones_Fragment.this), "comprobar_conexion");
						return;
					}

					CallsWebServices
							.generarCookieThread(
									Secciones_Fragment.this,
									"com.dradaren.b2b.tienda.Secciones_Fragment",
									"obtenerSeccion",
									Secciones_Fragment.this);

				}

				// Clears every other tab, so only the tapped one shows its underline; tapping
				// position 2 leaves 0, 1, 3 and on unchecked.
				for (int i = 0; i < viene.size(); i++) {
					if (i != position)
						viene.get(i).setChecked(false);
				}
				linear_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns id_restaurante from the first row matching the given id and the current user. It
	 * returns "" when either value is null or no row matches.
	 */
	String buscame_restaurante(String entra) {

		String sql = "SELECT id_restaurante FROM cabecera_restaurante WHERE id= ? AND id_usuario= ?";
		String id_retorno = "";
		if (entra == null || id_usuario == null) {
			return id_retorno;
		}
		Cursor c = database.rawQuery(sql, new String[] { entra, id_usuario });
		if (c.moveToFirst()) {
			id_retorno = c.getString(0);
		}
		return id_retorno;

	}

	public void recibir_eventos() {
		// Bundle.getInt gives 0 when "numero" is missing, so such a broadcast resets the count.
		objBroadcast = new BroadcastReceiver() {@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			npedidos = b.getInt("numero");

		}
		};
		// Listens for the "ActualizarCarro" action; finish or onDestroy unregisters it.
		this.registerReceiver(objBroadcast, new IntentFilter(
				"ActualizarCarro"));
	}

	public void onStop() {
		super.onStop();
		// A load still running when the activity stops is cancelled, so onPostExecute does not run
		// for it; its dialog is closed here and onResume starts the load again.
		if (obtener_seccion != null) // If the asynctask has been executed
			if (obtener_seccion.getStatus() == AsyncTask.Status.RUNNING) {
				obtener_seccion.cancel(true);
				dialog_ce.cancel();
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// finish() has already let the receiver go; destroyed without it (rotation, the system), it goes here.
		if (objBroadcast != null && !isFinishing())
			this.unregisterReceiver(objBroadcast);
	}

	private class Obtener_Seccion extends
			AsyncTask<Context, Void, ArrayList<ObjMuro>> {
		@Override
		protected void onPreExecute() {
			// The dialog is stored in dialog_ce so that onPostExecute and onStop can close it; the
			// user may also dismiss it.
			if ((Secciones_Fragment.this) != null) {
				(Secciones_Fragment.this).runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce = new ProgressDialog((Secciones_Fragment.this));
						dialog_ce.setMessage(getString(R.string.cargando));
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);
						dialog_ce.show();
					}
				});
			}

		}

		@Override
		protected ArrayList<ObjMuro> doInBackground(Context... params) {
			// New lists on every run replace the ones a previous load left in seccion and copia.
			seccion = new ArrayList<ObjMuro>();
			copia = new ArrayList<ObjMuro>();
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("idtienda", id_sitio));
			data.add(new BasicNameValuePair("idpadre", id_padre));
			JSONArray jsonArray = CallsWebServices
					.getInstance()
					.postTOjsonCodeIgniter(
							Secciones_Fragment.this, Enumerados.UrlApiCodeIgniter
									+ "/business/getCatalogo", data);

			// A null response means the request failed; returning null makes onPostExecute show
			// the error message.
			if (jsonArray != null)
				try {

					// The "all" tab leads the list already checked. For 3 server sections, seccion
					// ends with 4 items and copia with 3.
					ObjMuro categoria = new ObjMuro();
					categoria.setId(Integer.parseInt(id_padre_copy));
					categoria.setTitulo((getString(R.string.todo)));
					categoria.setInicio("1");
					categoria.setChecked(true);
					seccion.add(categoria);

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject e = jsonArray.getJSONObject(i);
						ObjMuro categoria_dos = new ObjMuro();
						categoria_dos.setId(Integer.parseInt(e.getString("id")));
						categoria_dos.setTitulo(e.getString("nombre"));
						categoria_dos.setImagen(e.getString("imagen"));
						categoria_dos.setChecked(false);
						categoria_dos.setInicio("0");

						JSONArray matrizproductos = e
								.getJSONArray("productos");
						if (matrizproductos != null) {
							// The shared productos field gets a new list per section, so each
							// section keeps its own products.
							productos = new ArrayList<Producto>();

							for (int i1 = 0, len = matrizproductos.length(); i1 < len; i1++) {
								JSONObject f = matrizproductos.getJSONObject(i1);

								Producto pro = new Producto();
								pro.setId(f.getString("product_id"));
								pro.setTitulo(f.getString("title"));
								pro.setDescripcion(f.getString("description"));
								pro.setImagen(f.getString("imagen"));

								productos.add(pro);
							}
						}

						categoria_dos.setProductos(productos);
						copia.add(categoria_dos);
						seccion.add(categoria_dos);
					}
				} catch (JSONException e) {
					Log.e("log_tag", "Error parsing data " + e.toString());
					// A partial catalogue is not shown as loaded: onPostExecute shows the error.
					return null;
				}
			else {
				return null;

			}

			return seccion;
		}

		@Override
		protected void onPostExecute(ArrayList<ObjMuro> item_re) {
			// Closes the dialog whether the load worked or not.
			dialog_ce.cancel();
			if (item_re != null) {

				if (primera) {
					pintame_secciones(item_re);
				}
				Cnavegar objNavegar = new Cnavegar();
				// Secciones_Padre gets copia, the sections without the "all" tab, and replaces
				// whatever the container held.
				Secciones_Padre seccionesPadre = new Secciones_Padre(copia, id_sitio,
						fragment_manager, titulo, msgHandler);
				objNavegar.RemplazarFragmento(R.id.contenedor, seccionesPadre,
						"Secciones_Padre", fragment_manager);

			} else {
				acceso.mostrarMensaje(
						(Secciones_Fragment.this), "error");
			}

		}
	};

	/**
	 * Adapter for section cards with title and image. It inflates b2b_fila_seccion_una whatever
	 * resource the constructor was given.
	 */
	public class SeccionAdapter_Una extends ArrayAdapter<ObjMuro> {

		static final String TAG = "Productores";
		Context context;
		ArrayList<ObjMuro> items;
		ObjMuro item;
		String nota, fecha, fecha_v, link;

		public SeccionAdapter_Una(Context context, int tvResId,
				ArrayList<ObjMuro> items) {
			super(context, tvResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.b2b_fila_seccion_una, null);
			}

			this.item = items.get(position);
			TextView nombre = (TextView) v.findViewById(R.id.titulo);

			RelativeLayout iv = (RelativeLayout) v.findViewById(R.id.iv);

			nombre.setText(item.getTitulo());
			if (item.getImagen() != null) {

				AQuery aq = new AQuery((Secciones_Fragment.this));
				// AQuery loads the image URL into the view with memory and file caching and a
				// target width of 200.
				aq.id(iv).image(item.getImagen(), true, true, 200, 0);
			}

			return v;
		}

	}

	/**
	 * Adapter for the tab strip: each tab shows its title and a blue underline that marks the
	 * checked section.
	 */
	public class LineaSeccion extends ArrayAdapter<ObjMuro> {

		static final String TAG = "Productores";
		Context context;
		ArrayList<ObjMuro> items;
		ObjMuro item;
		String nota, fecha, fecha_v, link;

		public LineaSeccion(Context context, int tvResId,
				ArrayList<ObjMuro> items) {
			super(context, tvResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.b2b_boton_timeline, null);
			}

			this.item = items.get(position);
			TextView texto = (TextView) v.findViewById(R.id.texto);
			TextView linea = (TextView) v.findViewById(R.id.linea);
			texto.setText(item.getTitulo());
			linea.setBackgroundColor(getResources().getColor(R.color.azul_b2b));
			// INVISIBLE rather than GONE keeps the underline's space, so tabs keep the same height
			// whether checked or not.
			if (item.isChecked()) {
				linea.setVisibility(View.VISIBLE);
			} else {
				linea.setVisibility(View.INVISIBLE);
			}

			return v;
		}

	}

	/**
	 * Static so other screens can mark a tab. A load must have finished first, since it uses the
	 * static seccion and linear_adapter, and posicion must be within seccion. Passing 1 checks the
	 * first server section and clears the "all" tab and all others.
	 */
	public static void actualizarSeccionMarcada(int posicion) {
		seccion.get(posicion).setChecked(true);
		for (int i = 0; i < seccion.size(); i++) {
			if (i != posicion) {
				seccion.get(i).setChecked(false);
			}
		}
		linear_adapter.notifyDataSetChanged();

	}
	
	/**
	 * Unregisters the cart receiver here, which is why onDestroy unregisters it only when the
	 * activity is not finishing.
	 */
	public void finish() {
		super.finish();
		if(objBroadcast!=null){
			this.registerReceiver(objBroadcast, new IntentFilter(
					"ActualizarCarro"));
			this.unregisterReceiver(objBroadcast);
		}
		
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen started with request code 456 that returns OK closes this one too and passes OK
		// back to this activity's caller.
		if (resultCode == RESULT_OK && requestCode == 456) {
			this.setResult(RESULT_OK, new Intent());
			this.finish();
		}
	}
}
