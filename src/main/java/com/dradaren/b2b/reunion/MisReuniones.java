/*
 * Shows the meetings of the user whose id is stored in preferences and opens a meeting's detail
 * screen on tap. onCreate builds the header and the click listener. When a connection is
 * available, it hands this class's name and "traerListado" to generarCookieThread. traerListado
 * starts TraerReuniones, which posts the user id to the misReuniones endpoint off the UI thread
 * and turns each JSON entry into a Reunion. The parsed list is stored in the reuniones field and
 * also given to a new AdapterReunion, so list positions and reuniones indices refer to the same
 * meetings. Any failure shows the generic error message instead of a list.
 */
package com.dradaren.b2b.reunion;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Reunion;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MisReuniones extends Activity {

	Utils utils = new Utils();
	LinearLayout encabezado;
	/**
	 * Replaced by each TraerReuniones run and read by the item click listener. No rows exist to
	 * tap before the first fetch sets an adapter.
	 */
	ArrayList<Reunion> reuniones;
	ListView lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.b2b_mis_reuniones);
		declararVariables();
		escuchadores();
		// Without a connection no request is made and the list stays empty. The class name and
		// "traerListado" strings passed below match this class and its public method.
		if (utils.comprobarConexion(this))
			CallsWebServices.generarCookieThread(this,
					"com.dradaren.b2b.reunion.MisReuniones", "traerListado", this);
		else
			utils.mostrarMensaje(this, "comprobar_conexion");
	}

	public void traerListado() {
		TraerReuniones tr = new TraerReuniones();
		tr.execute();
	}

	private void escuchadores() {
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes reuniones directly, because the list has no header views and
				// the adapter shows that same list in the same order.
				Reunion aux = reuniones.get(position);
				Intent intent1 = new Intent(MisReuniones.this,
						FichaReunion.class);
				// Reunion goes into the Intent as an extra, so it has to be Serializable or
				// Parcelable.
				intent1.putExtra("reunion", aux);
				MisReuniones.this.startActivity(intent1);
			}
		});
	}

	private void declararVariables() {
		lista = (ListView) findViewById(R.id.lista);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		// The header view is built in code and appended to the encabezado container, and its
		// button closes this screen.
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.mis_reuniones));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MisReuniones.this.finish();
			}
		});
		encabezado.addView(encal);
	}

	public class TraerReuniones extends
			AsyncTask<String, Void, ArrayList<Reunion>> {
		ProgressDialog dialog_ce;

		/**
		 * onPreExecute already runs on the UI thread, so runOnUiThread runs the block at once and
		 * dialog_ce exists before onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			if (MisReuniones.this != null)
				MisReuniones.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce = new ProgressDialog(MisReuniones.this);
						dialog_ce.setMessage(MisReuniones.this.getResources()
								.getString(R.string.cargando));
						dialog_ce.setIndeterminate(true);
						// Cancelling the dialog only hides it; the request keeps running and
						// onPostExecute still fills the list.
						dialog_ce.setCancelable(true);
						dialog_ce.show();
					}
				});
		}

		@Override
		protected ArrayList<Reunion> doInBackground(String... params) {

			// The list is replaced on every run rather than appended to, so each fetch shows only
			// the entries of that response.
			reuniones = new ArrayList<Reunion>();
			try {
				CPreferencias cp = new CPreferencias(MisReuniones.this,
						MisPreferencias.NOMBREPREFERENCIAS);
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				// The id is read from the preferences file named by NOMBREPREFERENCIAS and sent as
				// the userid form field.
				data.add(new BasicNameValuePair("userid", cp
						.getString(MisPreferencias.ID_USUARIO)));
				JSONArray jsonArray = CallsWebServices
						.getInstance()
						.postTOjsonCodeIgniter(
								MisReuniones.this,
								Enumerados.UrlApiCodeIgniter + "/reunion/misReuniones",
								data);
				// A null response returns null, and onPostExecute then shows the error.
				if (jsonArray == null)
					return null;

				for (int i = 0; i < jsonArray.length(); i++) {
					// Every entry needs all eight keys. getString throws on a missing key, and the
					// catch below returns null.
					JSONObject e = jsonArray.getJSONObject(i);
					Reunion reunion = new Reunion();
					reunion.setId(e.getString("id"));
					reunion.setTitulo(e.getString("titulo"));
					reunion.setDia(e.getString("dia"));
					reunion.setHora(e.getString("hora"));
					reunion.setEstado(e.getString("estado"));
					reunion.setDetalle(e.getString("detalle"));
					reunion.setObservaciones(e.getString("observaciones"));
					reunion.setEmpresa(e.getString("empresa"));
					reuniones.add(reunion);
				}
			} catch (Exception e) {
				return null;
			}

			return reuniones;
		}

		@Override
		protected void onPostExecute(ArrayList<Reunion> resultado) {
			dialog_ce.dismiss();
			// A null result covers a null response, a missing key or any other exception. An empty
			// array still yields an empty list and no message.
			if (resultado != null) {
				AdapterReunion adapter_launch = new AdapterReunion(resultado,
						MisReuniones.this);
				lista.setAdapter(adapter_launch);
			} else
				utils.mostrarMensaje(MisReuniones.this, "error");
		}
	}

	public class AdapterReunion extends BaseAdapter {
		private ArrayList<Reunion> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterReunion(ArrayList<Reunion> listaSitios, Context context) {
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(context);
		}

		public ArrayList<Reunion> getListaSitios() {
			return listaRecursos;
		}

		public void setListaSitios(ArrayList<Reunion> listaSitios) {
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

		/**
		 * Rows are recycled. Only when convertView is null is a row inflated and its TextViews
		 * cached in a ViewHolder tag; otherwise the cached holder is reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewH;

			if (convertView == null) {
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.b2b_fila_reunion, parent, false);
				viewH.tv_titulo = (TextView) convertView
						.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView
						.findViewById(R.id.descripcion);
				viewH.estado = (TextView) convertView.findViewById(R.id.estado);
				convertView.setTag(viewH);
			} else
				viewH = (ViewHolder) convertView.getTag();

			// Title and company are joined with a bar, so titulo "Kickoff" and empresa "North"
			// give "Kickoff | North".
			if (listaRecursos.get(position).getTitulo() != null) {
				viewH.tv_titulo.setText(listaRecursos.get(position)
						.getTitulo()
						+ " | "
						+ listaRecursos.get(position).getEmpresa());
			}
			if (listaRecursos.get(position).getDia() != null
					&& listaRecursos.get(position).getHora() != null) {
				// getString here resolves against the enclosing activity, not the context field.
				// With dia "D" and hora "H", the text is the fecha label, ":D | ", the hora label,
				// then ":H".
				viewH.tv_subtitulo.setText(getString(R.string.fecha) + ":"
						+ listaRecursos.get(position).getDia() + " | "
						+ getString(R.string.hora) + ":"
						+ listaRecursos.get(position).getHora());
			}
			if (listaRecursos.get(position).getEstado() != null) {
				String aux = "";
				// estado must be a decimal integer string, since parseInt throws on anything else.
				// REUNION_SOLICITADA, REUNION_APROBADA and REUNION_RECHAZADA map to solicitada, aprobada
				// and rechazada; any other value shows the label with an empty value.
				switch (Integer.parseInt(listaRecursos.get(position)
						.getEstado())) {
				case Enumerados.REUNION_SOLICITADA:
					aux = getString(R.string.solicitada);
					break;
				case Enumerados.REUNION_APROBADA:
					aux = getString(R.string.aprobada);
					break;
				case Enumerados.REUNION_RECHAZADA:
					aux = getString(R.string.rechazada);
					break;
				default:
					break;
				}
				viewH.estado.setText(getString(R.string.estado) + ":" + aux);
			}

			return convertView;
		}

		public class ViewHolder {
			TextView tv_titulo;
			TextView tv_subtitulo;
			TextView estado;
		}

	}
}
