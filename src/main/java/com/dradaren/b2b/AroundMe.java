/*
 * Shows a paged list of companies or contacts from the business list service, and opens a company,
 * a professional or a chat when a row is tapped. onCreate reads tipo, binds the views and
 * listeners, then calls recargarDatos. When a connection exists, recargarDatos hands
 * CallsWebServices this instance and the method name traerListado, and traerListado starts
 * TraerListadoEmpresas. Each finished page is appended to empresas, which AdapterEmpresa renders.
 * Scrolling to a fully visible last row runs LoadNextPage, which waits and then reloads only while
 * the previous page returned rows; pagina, loading and n_nuevos_items carry that paging state.
 */
package com.dradaren.b2b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.chat.Chat;
import com.dradaren.b2b.empresa.DameEmpresa;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.b2b.profesional.DameProfesional;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class AroundMe extends Activity {

	LinearLayout encabezado,ac_buscar,linear_buscar,linear_general;
	
	AdapterEmpresa adapter_launch;
	ListView lista;
	/**
	 * Backing list shared with AdapterEmpresa; rows are only ever appended, in
	 * TraerListadoEmpresas.onPostExecute, so the positions of rows already shown never shift.
	 */
	ArrayList<Empresa> empresas;
	
	Utils utils = new Utils();
	/**
	 * Next page number sent as pag; it starts at 1 and advances only after a non-null response, so
	 * a failed request asks for the same page again.
	 */
	int pagina = 1;
	/**
	 * Set when a scroll starts LoadNextPage and cleared when that task ends; load() refuses to
	 * start another task while it is true.
	 */
	protected boolean loading = false;
	/**
	 * Row count of the last non-empty page, reset to 0 by an empty page; LoadNextPage reloads only
	 * while it is above 0, so paging stops once the server returns an empty array. A failed
	 * request leaves it unchanged.
	 */
	int n_nuevos_items = 0;

	protected View footerView;

	//desplazamiento
	int mLastFirstVisibleItem, mLastVisibleItemCount;
	boolean isLoading;
	
	int tipo; //2 empresas, 3 contactos, otro valor profesionales
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.b2b_lista_empresas);

		obtener_bundle();
		declararVariables();
		escuchadores();
		recargarDatos();

	}
	
	/**
	 * Requires extras on the starting intent; getInt gives 0 when tipo is absent, and 0 takes the
	 * professionals branch wherever tipo is tested.
	 */
	private void obtener_bundle(){
		//traigo los resultados
		tipo = getIntent().getExtras().getInt("tipo");
		
	}
	
	private void recargarDatos(){
		if(utils.comprobarConexion(this)){
			CallsWebServices.generarCookieThread(this, "com.dradaren.b2b.AroundMe", "traerListado", this);
		}else{
			utils.mostrarMensaje(AroundMe.this, "comprobar_conexion");
		}
	
	}

	private void escuchadores() {
		lista.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: with 10 rows and the last one fully on screen, first=5, visible=5,
				// total=10 passes load(); loading is set before the task starts, so further scroll
				// events in the same gesture are ignored.
				if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
					loading = true;

					// Removing the footer first keeps a single copy of it; passing false makes the
					// spinner row unselectable.
					lista.removeFooterView(footerView);
					lista.addFooterView(footerView, null, false);

					LoadNextPage task = new LoadNextPage();
					task.execute("");
				}

			}
		});
		
		// Swaps the general layout for the search layout; nothing in this file switches back.
		ac_buscar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				linear_general.setVisibility(View.INVISIBLE);
				linear_buscar.setVisibility(View.VISIBLE);
			}
		});
		

	}

	/**
	 * True only when the last item is also the last one on screen, its child view exists, its
	 * bottom lies within the list height, and no page load is in flight.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		boolean bandera = false;

		// el ultimo elemento de la lista es visible por completo
		boolean loadMore = 
				firstVisibleItem + visibleItemCount == totalItemCount && 
				lista.getChildAt(visibleItemCount -1) != null &&
				lista.getChildAt(visibleItemCount -1).getBottom() <= lista.getHeight();

				//evitamos que se vuelva a descargar aun cuando estmos descargando
				if(loadMore && !loading){
					bandera = true;
				}

				return bandera;
	}

	/**
	 * Only a delay: doInBackground sleeps 1.5 s so the footer stays visible, then onPostExecute
	 * removes the footer, clears loading and calls recargarDatos if the last page had rows.
	 */
	protected class LoadNextPage extends AsyncTask<String, Void, String> {


		@Override
		protected void onPostExecute(String data) {

			lista.removeFooterView(footerView);
			loading = false;

			if (n_nuevos_items > 0) {
				recargarDatos();
			}


		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				Thread.sleep(1500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				

			return null;
		}

	}



	public void traerListado() {
		TraerListadoEmpresas traer = new TraerListadoEmpresas();
		traer.execute();
	}

	/**
	 * declara las variables que utilizaremos en la aplicación
	 */
	private void declararVariables() {

		encabezado = (LinearLayout) this.findViewById(R.id.encabezado);
		ac_buscar = (LinearLayout) this.findViewById(R.id.ac_buscar);
		linear_buscar = (LinearLayout) this.findViewById(R.id.linear_buscar);
		linear_general = (LinearLayout) this.findViewById(R.id.linear_general);
		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.b2b_footer, null, false);
		
		lista = (ListView) this.findViewById(R.id.lista);
		empresas = new ArrayList<Empresa>();
		
		
		
		EncabezadoB2b encal = new EncabezadoB2b(this);
		
		// Only tipo 2 gets the company title; contacts and professionals both get mis_contactos.
		if(tipo == 2){
			encal.titulo.setText(getString(R.string.listado_empresa));
		}else{
			encal.titulo.setText(getString(R.string.mis_contactos));
		}
		
		encal.botonEncabezado.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();


			}
		});
		encabezado.addView(encal);



	}



	/**
	 * Carga los datos de cada lista correspondiente
	 */
	public class TraerListadoEmpresas extends AsyncTask<String, Void, ArrayList<Empresa>> {

		public TraerListadoEmpresas() {
			super();
		}

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected ArrayList<Empresa> doInBackground(String... params) {

				// The page is built here and added to the shown list on the UI thread, in onPostExecute.
				ArrayList<Empresa> nuevas = new ArrayList<Empresa>();
				try {


					ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("pag", String.valueOf(pagina)));
					
					// Contacts (tipo 3) are requested with filtro 1; any other tipo is sent as its
					// own value, so tipo 2 sends 2 and a missing tipo sends 0.
					if(tipo == 3){
						data.add(new BasicNameValuePair("filtro", String.valueOf(1)));
					}else{
						data.add(new BasicNameValuePair("filtro", String.valueOf(tipo)));
					}

					
					
					CallsWebServices cw = CallsWebServices.getInstance();
					JSONArray objResultado = cw.postTOjsonCodeIgniter(AroundMe.this, Enumerados.UrlApiCodeIgniter+"/business/getListB2b", data, false);


					if(objResultado != null){

						// Incremented for every non-null response, empty ones included, so after
						// an empty page the next request asks for the following page.
						pagina++;
						if(objResultado.length() == 0){ //si no hay nuevos valores en la lista, (vuelve a vaciar la variable para no cargar constamente los datos)
							n_nuevos_items = 0;
						}

						for (int i = 0; i < objResultado.length(); i++) {  //recorremos los valores
							JSONObject valores = objResultado.getJSONObject(i);


							// Assigned inside the loop, so it ends equal to the array length; for
							// example, a page of 8 rows leaves 8, which allows another reload.
							n_nuevos_items = objResultado.length();

							//creamos un nuevo item y lo añadimos a la lista
							Empresa item = new Empresa();

							item.setId(valores.getString("id"));
							item.setNombre(valores.getString("nombre"));
							
									
							// A missing "id", "nombre" or "imagen" throws, and the catch below
							// returns null, so the page counts as failed.
							traerArrayImagenes(item, valores.getJSONArray("imagen"));

							nuevas.add(item);

						}

					}else{
						return null;
					}



				} catch (Exception e) {
					return null;
				}

		
			// Returns only this page's rows.
			return nuevas;
		}

		@Override
		protected void onPostExecute(ArrayList<Empresa> resultado) {
			
			if(resultado != null){
			// The page is appended to the shown list here, on the UI thread. The first page creates
			// the adapter over that list; later pages only need notifyDataSetChanged.
			empresas.addAll(resultado);
			// Example: a first page of 10 rows creates the adapter over empresas; a second page of
			// 10 makes empresas 20 long and only notifies the existing adapter.
			if(adapter_launch == null)
			{

				adapter_launch = new AdapterEmpresa(empresas,AroundMe.this);
				// The footer is attached before setAdapter and removed right after, so the
				// ListView wraps the adapter for footers and the later addFooterView calls in
				// onScroll also work on older Android releases.
				setIsLoading(true);
				lista.setAdapter(adapter_launch);
				setIsLoading(false);

			}else
			{
				adapter_launch.notifyDataSetChanged();
			}
			}else{
			// A null result covers both a null response and any exception while building the page.
			utils.mostrarMensaje(AroundMe.this, "error");
			}

		}
	}

	/**
	 * Collects the imagen field of each array object into the company's image list. A null array
	 * gives an empty list, and a failure part-way keeps what was already collected:
	 * [{imagen:a},{}] yields [a]. The list is always set on the company, even when empty.
	 */
	public void traerArrayImagenes(Empresa empresa, JSONArray matrizava) throws JSONException {
		ArrayList<String> imagenes = new ArrayList<String>();

		try {
			if (matrizava != null) {
				int len = matrizava.length();
				for (int i = 0; i < len; i++) {
					JSONObject objetoArray = matrizava.getJSONObject(i);
					String imagen = objetoArray.getString("imagen");
					imagenes.add(imagen);
				}
			}

		} catch (Exception e) {
		}
		empresa.setImagenes(imagenes);

		if (imagenes.size() > 0) {


			String imagen = imagenes.get(0);
		}
	}

	private void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (isLoading) {
			lista.addFooterView(footerView);
		} else {
			lista.removeFooterView(footerView);
		}
	}

	/**
	 * Adaptador para las empresas
	 */
	public class AdapterEmpresa extends BaseAdapter
	{
		/**
		 * Same list object as empresas, so appending to empresas and calling notifyDataSetChanged
		 * is enough to show new rows.
		 */
		private ArrayList<Empresa> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterEmpresa(ArrayList<Empresa> listaSitios,Context context)
		{
			this.listaRecursos = listaSitios;
			this.context = context;
			this.aq = new AQuery(context);
		}

		public ArrayList<Empresa> getListaSitios() {
			return listaRecursos;
		}

		public void setListaSitios(ArrayList<Empresa> listaSitios) {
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
			// The row position doubles as its id.
			return position;
		}

		public class ViewHolder
		{
			TextView tv_titulo,tv_subtitulo;
			ImageView sumar,foto;
			RelativeLayout relative;


		}


		public View getView(final int position, View convertView, ViewGroup parent) {


			final	ViewHolder viewH;
			AQuery aq = new AQuery(this.context);


			// Child views are inflated and cached in a ViewHolder tag only for a new row; recycled
			// rows reuse the cached views.
			if(convertView == null)
			{
				viewH = new ViewHolder();


				LayoutInflater inflator = LayoutInflater.from(this.context);
				convertView = inflator.inflate(R.layout.b2b_fila_contacto, parent, false);

				viewH.tv_titulo = (TextView) convertView.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView.findViewById(R.id.descripcion);
				viewH.sumar = (ImageView) convertView.findViewById(R.id.sumar);
				viewH.foto = (ImageView) convertView.findViewById(R.id.foto);
				viewH.relative = (RelativeLayout) convertView.findViewById(R.id.relative);

				convertView.setTag(viewH);
			}
			else
			{
				viewH = (ViewHolder) convertView.getTag();
			}


			if (this.listaRecursos.get(position).getNombre() != null)
			{
				viewH.tv_titulo.setText(this.listaRecursos.get(position).getNombre());
			}


			if (this.listaRecursos.get(position).getImagenes() != null
					&& this.listaRecursos.get(position).getImagenes().size() > 0)
			{
				String imagen = this.listaRecursos.get(position).getImagenes().get(0);
				// AQuery loads the first image with memory and file caching, scaled to a target
				// width of 400, with no fallback resource.
				aq.id(viewH.foto).image(imagen, true, true, 400, 0);
			}
			
			// The add button is hidden on every row.
			viewH.sumar.setVisibility(View.INVISIBLE);

			viewH.relative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Empresa aux = listaRecursos.get(position);
					
					// Contacts open a chat with the row's id, name and first image (null when it
					// has none) and then close this list. For companies and professionals,
					// DameEmpresa or DameProfesional is only constructed, and the object is not
					// kept.
					if(tipo == 3){
						
						Intent intent = new Intent(AroundMe.this, Chat.class);
						Bundle b = new Bundle();
						b.putString("id_sitio", aux.getId()); 
						b.putString("titulo", aux.getNombre());
						b.putString("imagen", aux.getImagenes() != null && aux.getImagenes().size() > 0
								? aux.getImagenes().get(0) : null);
						b.putInt("tipo", Enumerados.CHAT_PROFESIONAL);
						intent.putExtras(b); 
						startActivity(intent);
						finish();
						
					}else if(tipo == 2){
						DameEmpresa dames = new DameEmpresa(AroundMe.this,aux.getId());
					}else{
						DameProfesional dames = new DameProfesional(AroundMe.this,aux.getId(),aux.getNombre());
					}


				}
			});

		

					
					


			return convertView;
		}


	}

}
