/*
 * Lists the businesses under one tag and loads more pages as the user scrolls to the bottom.
 * onCreate reads the tag id, then recargarDatos passes this class's name and "traerListado" to
 * generarCookieThread. traerListado runs TraerTag, which posts tagid and pag, appends the page to
 * empresas, advances pagina and records the page size in n_nuevos_items. The scroll listener
 * starts LoadNextPage once the last row is fully visible and no load is pending. LoadNextPage
 * shows the footer for about 1.5 seconds, then calls recargarDatos again only if the previous page
 * had entries. Tapping a row opens a professional or a company, depending on its tipo.
 */
package com.dradaren.b2b.tags;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.empresa.DameEmpresa;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Contacto;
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

/**
 * Pages through the businesses of one tag, whose id arrives in the "idTienda" extra. Each page is
 * appended to empresas and the adapter is given a copy of the whole list.
 */
public class ListadoTag extends Activity {

	Utils utils = new Utils();
	ListView lista;
	EditText buscar;
	LinearLayout encabezado;
	LinearLayout ac_buscar;
	LinearLayout linear_buscar;
	LinearLayout linear_general;
	ArrayList<Empresa> empresas;
	AdapterEmpresa adapter_launch;
	ArrayList<Contacto> resultado;
	String idTag;
	/**
	 * The next page number, sent as pag. It starts at 1 and grows by one after every non-null
	 * response, even if that page then fails to parse.
	 */
	int pagina = 1;
	/**
	 * True from the scroll trigger until LoadNextPage finishes its delay. While it is set, load
	 * refuses to start another page.
	 */
	protected boolean loading = false;
	protected View footerView;
	boolean isLoading;
	int mLastFirstVisibleItem = 0;
	int mLastVisibleItemCount = 0;
	/**
	 * Size of the last page received. It becomes 0 after an empty page, a null response or a
	 * failure, which stops further paging.
	 */
	int n_nuevos_items = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.b2b_listado_tag);
		declararVariables();
		escuchadores();
		// Must run before recargarDatos so the first request carries idTag. Without extras,
		// idTag stays null.
		obtener_bundle();
		recargarDatos();
	}

	private void recargarDatos() {
		if (utils.comprobarConexion(this))
			CallsWebServices.generarCookieThread(this,
					"com.dradaren.b2b.tags.ListadoTag", "traerListado", this);
		else
			utils.mostrarMensaje(this, "comprobar_conexion");
	}

	public void traerListado() {
		TraerTag tra = new TraerTag();
		tra.execute();
	}

	public void obtener_bundle() {
		if (this.getIntent().getExtras() != null)
			idTag = this.getIntent().getExtras().getString("idTienda");
	}

	private void escuchadores() {

		lista.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is removed before it is added, so repeated triggers never attach it
				// twice. The false argument makes it unselectable.
				if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
					loading = true;
					lista.removeFooterView(footerView);
					lista.addFooterView(footerView, null, false);
					// LoadNextPage only waits, then fetches the next page from its onPostExecute.
					new LoadNextPage().execute("");
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}
		});

		ac_buscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode shows the search field and its container and hides the general
				// layout.
				buscar.setVisibility(View.VISIBLE);
				linear_general.setVisibility(View.INVISIBLE);
				linear_buscar.setVisibility(View.VISIBLE);
			}
		});
	}

	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True only when the last adapter item, footer included if attached, is on screen and the
		// last visible child's bottom lies within the list. For example, with first 10, visible 5
		// and total 15, 10 + 5 == 15 holds, then child 4 must end at or above the list height.
		boolean lastItem = (((firstVisibleItem + visibleItemCount) == totalItemCount)
				&& lista.getChildAt(visibleItemCount - 1) != null && lista
				.getChildAt(visibleItemCount - 1).getBottom() <= lista
				.getHeight());
		return (lastItem) && !loading;
	}

	private void declararVariables() {
		empresas = new ArrayList<Empresa>();
		buscar = (EditText) findViewById(R.id.buscar);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		ac_buscar = (LinearLayout) findViewById(R.id.ac_buscar);
		linear_buscar = (LinearLayout) findViewById(R.id.linear_buscar);
		linear_general = (LinearLayout) findViewById(R.id.linear_general);
		LayoutInflater inflater = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE));
		// Inflated once with no parent and reused for every add and remove.
		footerView = inflater.inflate(R.layout.b2b_footer, null, false);
		lista = (ListView) findViewById(R.id.lista);
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.lista_tags));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListadoTag.this.finish();
			}
		});
		encabezado.addView(encal);
	}

	/**
	 * Collects the "imagen" string of each object in matrizava into the Empresa. A null array
	 * gives an empty list. A bad entry stops the loop and keeps the images read before it. The
	 * adapter shows only the first image.
	 */
	public void traerArrayImagenes(Empresa empresa, JSONArray matrizava)
			throws JSONException {
		ArrayList<String> imagenes = new ArrayList<String>();
		if (matrizava != null) {
			try {
				int len1 = matrizava.length();
				for (int i = 0; i < len1; i++)
					imagenes.add(matrizava.getJSONObject(i).getString("imagen"));
			} catch (Exception e) {
			}

		}
		empresa.setImagenes(imagenes);
		if (imagenes.size() > 0) {
			String s = imagenes.get(0);
		}
	}

	protected class LoadNextPage extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... parametros) {
			try {
				// The pause keeps the footer visible before the next request. loading is cleared
				// in onPostExecute, not here.
				Thread.sleep(1500l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String param) {

			lista.removeFooterView(footerView);
			loading = false;
			// n_nuevos_items still holds the size of the page fetched before this scroll, so an
			// empty or failed last page ends paging.
			if (n_nuevos_items > 0)
				recargarDatos();

		}

	}

	private void setIsLoading(boolean isLoading) {
		// The assignment inside the condition stores the flag and branches on it.
		if ((this.isLoading = isLoading)) {
			lista.addFooterView(footerView);
		} else {
			lista.removeFooterView(footerView);
		}
	}

	public class TraerTag extends AsyncTask<String, Void, ArrayList<Empresa>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Empresa> doInBackground(String... params) {

			try {
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("tagid", idTag));
				data.add(new BasicNameValuePair("pag", pagina + ""));
				JSONArray jsonArray = CallsWebServices
						.getInstance()
						.postTOjsonCodeIgniter(
								ListadoTag.this,
								Enumerados.UrlApiCodeIgniter
										+ "/business/getListB2bxTag",
								data, false);
				if (jsonArray == null) {
					n_nuevos_items = 0;
					return null;
				}
				pagina++;
				if (jsonArray.length() == 0)
					n_nuevos_items = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject e = jsonArray.getJSONObject(i);
					// Set from the array length on each pass, so after the loop it equals the page
					// size: 20 entries give 20.
					n_nuevos_items = jsonArray.length();
					Empresa em = new Empresa();
					em.setId(e.getString("id"));
					em.setNombre(e.getString("nombre"));
					em.setTipo(e.getString("tipo"));
					// A missing "imagen" array throws here, and the catch turns the page into a
					// null result. Entries already appended stay in empresas.
					traerArrayImagenes(em, e.getJSONArray("imagen"));

					empresas.add(em);
				}
			} catch (Exception e) {
				// A failed page ends paging, as a null response does.
				return null;
			}

			// Returns the shared, accumulated list, not just this page.
			return empresas;
		}

		@Override
		protected void onPostExecute(ArrayList<Empresa> resultado) {
			if (resultado != null) {
				// A copy: the next page's doInBackground appends to empresas while this list is shown.
				// The first page sets the adapter; later pages hand it the longer copy, so the list
				// keeps its scroll position.
				if (adapter_launch == null) {
					adapter_launch = new AdapterEmpresa(new ArrayList<Empresa>(resultado),
							ListadoTag.this);
					// The footer is attached before setAdapter and detached right after, so only
					// the adapter's rows remain.
					setIsLoading(true);
					lista.setAdapter(adapter_launch);
					setIsLoading(false);
				} else {
					adapter_launch.setListaSitios(new ArrayList<Empresa>(resultado));
					adapter_launch.notifyDataSetChanged();
				}

			} else
				n_nuevos_items = 0;
		}
	}

	public class AdapterEmpresa extends BaseAdapter {
		private ArrayList<Empresa> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterEmpresa(ArrayList<Empresa> listaSitios, Context context) {
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(context);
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
			return this.listaRecursos.size();
		}

		public Object getItem(int position) {
			return this.listaRecursos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AQuery aq = new AQuery(context);
			ViewHolder viewH;

			if (convertView == null) {
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.b2b_fila_contacto, parent, false);
				viewH.tv_titulo = (TextView) convertView
						.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView
						.findViewById(R.id.descripcion);
				viewH.sumar = (ImageView) convertView.findViewById(R.id.sumar);
				viewH.foto = (ImageView) convertView.findViewById(R.id.foto);
				viewH.relative = (RelativeLayout) convertView
						.findViewById(R.id.relative);
				convertView.setTag(viewH);
			} else
				viewH = (ViewHolder) convertView.getTag();

			if (listaRecursos.get(position).getNombre() != null)
				viewH.tv_titulo.setText(listaRecursos.get(position)
						.getNombre());

			if (listaRecursos.get(position).getImagenes() != null) {
				if (listaRecursos.get(position).getImagenes().size() > 0) {
					// Loads the first image URL into foto with AQuery, with memory and file
					// caching on and a target width of 400.
					aq.id(viewH.foto).image(
							listaRecursos.get(position).getImagenes().get(0),
							true, true, 400, 0);
				}
			}
			// The add icon of the contact row layout is hidden in this list.
			viewH.sumar.setVisibility(View.INVISIBLE);
			// The listener is reset on every bind, so a recycled row acts on its current position.
			viewH.relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Empresa aux = listaRecursos.get(position);
					// tipo must be an integer string. TAG_PROFESIONAL opens a professional, TAG_EMPRESA a
					// company, and any other value does nothing.
					switch (Integer.parseInt(aux.getTipo())) {
					case Enumerados.TAG_PROFESIONAL:
						new DameProfesional(ListadoTag.this, aux.getId(),
								aux.getNombre());
						break;
					case Enumerados.TAG_EMPRESA:
						new DameEmpresa(ListadoTag.this, aux.getId());
						break;
					default:
						break;
					}

				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView tv_titulo;
			TextView tv_subtitulo;
			ImageView sumar;
			ImageView foto;
			RelativeLayout relative;
		}

	}
}
