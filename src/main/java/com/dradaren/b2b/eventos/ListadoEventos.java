/*
 * Lists the events of one store. The store id and name come from the intent, and a background task
 * posts the id to the getEventos endpoint and turns each returned JSON object into an ObjMuro.
 * AdapterEventos shows these as rows that open FichaEvento on tap. The request starts only when a
 * connection is available; otherwise a message is shown and the list stays empty. ac must be set
 * by declararVariables before the connection check uses it.
 */
package com.dradaren.b2b.eventos;

import android.app.Activity;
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListadoEventos extends Activity
{
	/**
	 * Set in declararVariables; used as the context for messages, the adapter and the detail
	 * intent.
	 */
	Activity ac;
	ListView lista;
	Utils utils = new Utils();
	String idTienda, nombreTienda;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_listado_eventos);
		obtenerBundle();
		declararVariables();
		if (utils.comprobarConexion(ac))
		{
			// The class and method names are passed as strings, so renaming this class or
			// traerListado means changing these literals as well.
			CallsWebServices.generarCookieThread(this, "com.dradaren.b2b.eventos.ListadoEventos", "traerListado", this);
		} else
		{
			utils.mostrarMensaje(ac, "comprobar_conexion");
		}

	}

	private void obtenerBundle()
	{
		// Without extras both fields stay null, and that null is what the request carries as
		// tiendaid.
		if (getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			idTienda = bundle.getString("idTienda");
			nombreTienda = bundle.getString("nombreTienda");
		}

	}

	/**
	 * Starts a new TraerEventos on each call, since an AsyncTask instance can run only once.
	 */
	public void traerListado()
	{
		TraerEventos tra = new TraerEventos();
		tra.execute();
	}

	private void declararVariables()
	{
		ac = this;
		lista = (ListView) findViewById(R.id.lista);
		utils.crearEncabezado(this, (LinearLayout) findViewById(R.id.encabezado), getString(R.string.eventos));
	}

	/**
	 * Reads the "imagen" field of each element into a list and always stores that list on obj; the
	 * list is empty when the array is null. A malformed element stops the loop but keeps the
	 * images read before it.
	 */
	public void traerArrayImagenes(ObjMuro obj, JSONArray matrizava) throws JSONException
	{
		ArrayList<String> imagenes = new ArrayList<String>();
		try
		{
			if (matrizava != null)
			{
				int tamano_matriz = matrizava.length();
				for (int indice_matriz = 0; indice_matriz < tamano_matriz; indice_matriz++)
				{
					imagenes.add(matrizava.getJSONObject(indice_matriz).getString("imagen"));
				}
			}

		} catch (Exception e)
		{
		}
		obj.setImagenes(imagenes);
		if (imagenes.size() > 0)
		{
			String imagen = imagenes.get(0);
			
		}
	}

	public class TraerEventos extends AsyncTask<String, Void, ArrayList<ObjMuro>>
	{
		@Override
		protected void onPreExecute()
		{

		}

		/**
		 * A null array from the service gives a null result, which onPostExecute ignores. An
		 * exception partway through, such as a non-numeric id, ends parsing but returns the events
		 * already built, so the list can be shorter than the response.
		 */
		@Override
		protected ArrayList<ObjMuro> doInBackground(String... params)
		{
			ArrayList<ObjMuro> eventos = new ArrayList<ObjMuro>();
			JSONArray jsonArray;

			try
			{

				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("tiendaid", idTienda));

				jsonArray = CallsWebServices.getInstance().postTOjsonCodeIgniter(ListadoEventos.this, Enumerados.UrlApiCodeIgniter + "/empresa/getEventos", data, false);

				if (jsonArray != null)
				{

					for (int i = 0; i < jsonArray.length(); i++)
					{

						JSONObject object = jsonArray.getJSONObject(i);
						ObjMuro objMuro = new ObjMuro();
						objMuro.setId(Integer.parseInt(object.getString("id")));
						objMuro.setTitulo(object.getString("titulo"));
						// The place shown for every event is the store name from the intent, not a
						// value from the response.
						objMuro.setSitio(nombreTienda);
						objMuro.setDescripcion(object.getString("texto"));
						// Only the start text is stored as the date; no numeric date is set here.
						objMuro.setFecha_string(object.getString("inicio"));
						traerArrayImagenes(objMuro, object.getJSONArray("imagenes"));
						eventos.add(objMuro);
					}
				} else
				{

					eventos = null;
				}

			} catch (Exception e)
			{
			}
			return eventos;
		}

		@Override
		protected void onPostExecute(ArrayList<ObjMuro> resultado)
		{
			if (resultado != null)
			{
				AdapterEventos adapter_launch = new AdapterEventos(resultado, ac);
				lista.setAdapter(adapter_launch);
			}
		}
	}

	/**
	 * Shows a fixed list handed in at construction; getItemId is just the position.
	 */
	public class AdapterEventos extends BaseAdapter
	{

		private ArrayList<ObjMuro> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterEventos(ArrayList<ObjMuro> listaSitios, Context context)
		{
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(this.context);
		}

		public ArrayList<ObjMuro> getListaSitios()
		{
			return listaRecursos;
		}

		public void setListaSitios(ArrayList<ObjMuro> listaSitios)
		{
			this.listaRecursos = listaSitios;
		}

		public Context getContext()
		{
			return context;
		}

		public void setContext(Context activity)
		{
			this.context = activity;
		}

		public int getCount()
		{
			return listaRecursos.size();

		}

		public Object getItem(int posicion)
		{

			return listaRecursos.get(posicion);
		}

		public long getItemId(int posicion)
		{
			return posicion;
		}

		public class ViewHolder
		{
			TextView tv_titulo, tv_subtitulo, empresa;
			ImageView avatar, foto;
			LinearLayout linear;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs only
		 * when a new row is inflated.
		 */
		public View getView(final int posicion, View convertView, ViewGroup parent)
		{

			AQuery aq = new AQuery(context);
			final ViewHolder viewH;
			if (convertView == null)
			{
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.b2b_fila_muro, parent, false);
				viewH.tv_titulo = (TextView) convertView.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView.findViewById(R.id.descripcion);
				viewH.empresa = (TextView) convertView.findViewById(R.id.empresa);
				viewH.foto = (ImageView) convertView.findViewById(R.id.foto);
				viewH.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewH.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				convertView.setTag(viewH);

			} else
			{
				// Recuparamos los elementos visibles y sus valores
				viewH = (ViewHolder) convertView.getTag();
			}

			if (listaRecursos.get(posicion).getTitulo() != null)
				viewH.tv_titulo.setText(listaRecursos.get(posicion).getTitulo());
			if (listaRecursos.get(posicion).getDescripcion() != null)
			{
				// Descriptions of 155 characters or more are cut to the first 154 plus "...", so a
				// 200-character text shows as 157 characters.
				if (listaRecursos.get(posicion).getDescripcion().length() < 155)
					viewH.tv_subtitulo.setText(listaRecursos.get(posicion).getDescripcion());
				else
					viewH.tv_subtitulo.setText(listaRecursos.get(posicion).getDescripcion().substring(0, 154) + "...");
			}
			if (listaRecursos.get(posicion).getSitio() != null)
			{
				viewH.empresa.setText(listaRecursos.get(posicion).getSitio());
			}
			if (listaRecursos.get(posicion).getAvatar() != null)
			{
				aq.id(viewH.avatar).image(listaRecursos.get(posicion).getAvatar(), true, true, 400, 0);

			}
			// Visibility is set in both branches because a recycled row may still carry the photo
			// state of another event.
			if (listaRecursos.get(posicion).getImagenes() != null && listaRecursos.get(posicion).getImagenes().size() > 0 && !listaRecursos.get(posicion).getImagenes().get(0).equalsIgnoreCase("no"))
			{
				aq.id(viewH.foto).image(listaRecursos.get(posicion).getImagenes().get(0), true, true, 400, 0);
				viewH.foto.setVisibility(View.VISIBLE);
			} else
			{
				viewH.foto.setVisibility(View.GONE);
			}
			// posicion is final, so the listener opens the event this row was bound to; the extra
			// key "evento" is the one FichaEvento reads.
			viewH.linear.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ac, FichaEvento.class);
					intent.putExtra("evento", listaRecursos.get(posicion));
					startActivity(intent);

				}
			});

			return convertView;
		}

	}
}
