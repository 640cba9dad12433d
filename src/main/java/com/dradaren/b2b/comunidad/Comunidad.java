/*
 * Shows a community list filled with two fixed contacts built in onCreate rather than loaded from
 * a service. declararVariables runs first: it binds the container and list and appends an
 * EncabezadoB2b header whose button closes the activity. The fixed list is then handed to
 * AdapterContacto, which shows only each contact's name in a b2b_fila_contacto row. Rows have no
 * click handling.
 */
package com.dradaren.b2b.comunidad;

import android.app.Activity;
import android.content.Context;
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
import com.dradaren.b2b.R;
import com.dradaren.b2b.objetos.Contacto;
import com.dradaren.utils.customViews.EncabezadoB2b;

import java.util.ArrayList;

public class Comunidad extends Activity {
	LinearLayout encabezado;
	ListView lista;
	ArrayList<Contacto> resultado;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_comunidad);
		declararVariables();
		
		// Only the name is set on each Contacto, and the adapter reads nothing else.
		resultado = new ArrayList<Contacto>();
		Contacto contacto = new Contacto();
		contacto.setNombre("Distribuidora CC");
		resultado.add(contacto);
		Contacto contacto1 = new Contacto();
		contacto1.setNombre("Distribuidora AA");
		resultado.add(contacto1);
		
		AdapterContacto adapter_launch = new AdapterContacto(resultado, Comunidad.this);
		lista.setAdapter(adapter_launch);
	}
	private void declararVariables() {
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		lista = (ListView) findViewById(R.id.lista);
		// The header is built in code, titled from R.string.comunidad and appended to the
		// encabezado container.
		EncabezadoB2b encal = new EncabezadoB2b(Comunidad.this);
		encal.titulo.setText(getString(R.string.comunidad));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		encabezado.addView(encal);
	}
	/**
	 * Uses the same holder pattern as the conversation adapter, but with the contact row layout
	 * and no row listeners.
	 */
	public class AdapterContacto extends BaseAdapter {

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

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AQuery aq = new AQuery(context);


			ViewHolder viewH;
			// The holder is filled once per newly inflated row and stored as the view's tag;
			// recycled rows get it back from the tag.
			if (convertView == null) {
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.b2b_fila_contacto, parent, false);

				viewH.tv_titulo = (TextView) convertView
						.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView
						.findViewById(R.id.descripcion);
				
				convertView.setTag(viewH);

			} else {
				viewH = (ViewHolder) convertView.getTag();
			}

			// Only the title is bound. A null name leaves a recycled row's earlier title in place,
			// and the description view is not set here.
			if (listaRecursos.get(position).getNombre() != null) {
				viewH.tv_titulo.setText(listaRecursos.get(position).getNombre());
			}


			return convertView;
		}

		public class ViewHolder {
			TextView tv_titulo,tv_subtitulo;
			ImageView imagen;
			ImageView inferior;
			RelativeLayout relative_efecto;
			ImageView superior;
		}

	}

}
