/*
 * Shows the forum screen: a header with a back button, a list of forum entries and a tappable area
 * that opens the new-forum screen. onCreate sets the layout, then declararVariables finds the
 * views and installs the header, and escuchadores wires the tap. Finally a list of two fixed
 * ObjetoForo entries is handed to the inner AdapterForo. The adapter reads that same list on every
 * draw and binds each entry's title and description into a recycled row through a ViewHolder.
 */
package com.dradaren.b2b.foro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dradaren.b2b.objetos.ObjetoForo;
import com.dradaren.utils.customViews.EncabezadoB2b;

import java.util.ArrayList;

public class Foro extends Activity {
	/**
	 * The adapter holds this very list rather than a copy, so entries added here appear once the
	 * list view redraws.
	 */
	ArrayList<ObjetoForo> resultado;
	ListView lista;
	LinearLayout encabezado;
	RelativeLayout nuevo_foro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_foro);
		// declararVariables must run first, since escuchadores attaches its listener to
		// nuevo_foro, which is only found there.
		declararVariables();
		escuchadores();

		resultado = new ArrayList<ObjetoForo>();
		ObjetoForo foro1 = new ObjetoForo();
		foro1.setTitulo("Cotizaci\u00F3n de Utensilios");
		foro1.setDescripcion("Lorem Ipsum is simply dummy texts of the printing and typesty");
		resultado.add(foro1);
		ObjetoForo foro2 = new ObjetoForo();
		foro2.setTitulo("Cotizaci\u00F3n de Utensilios");
		foro2.setDescripcion("Lorem Ipsum is simply dummy texts of the printing and typesty");
		resultado.add(foro2);
		AdapterForo adapter_launch = new AdapterForo(resultado, Foro.this);
		lista.setAdapter(adapter_launch);
	}

	private void escuchadores() {
		nuevo_foro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// NuevoForo is pushed on top, and this screen stays on the back stack beneath it.
				Intent intent = new Intent(Foro.this,NuevoForo.class);
				startActivity(intent);
			}
		});
	}

	private void declararVariables() {
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		lista = (ListView) findViewById(R.id.lista);
		nuevo_foro = (RelativeLayout) findViewById(R.id.nuevo_foro);
		// The header is built in code and appended to the encabezado container, and its button
		// closes this screen with finish().
		EncabezadoB2b encal = new EncabezadoB2b(Foro.this);
		encal.titulo.setText(getString(R.string.foro));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		encabezado.addView(encal);
	}

	/**
	 * Adaptador para la lista del foro
	 * 
	 */

	public class AdapterForo extends BaseAdapter {
		private ArrayList<ObjetoForo> listaRecursos;
		private Context context;
		AQuery aq;

		public AdapterForo(ArrayList<ObjetoForo> listaSitios, Context context) {
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(context);
		}

		public ArrayList<ObjetoForo> getListaSitios() {
			return listaRecursos;
		}

		public void setListaSitios(ArrayList<ObjetoForo> listaSitios) {
			this.listaRecursos = listaSitios;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listaRecursos.size();
		}

		@Override
		public Object getItem(int position) {
			return listaRecursos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever entries are inserted or removed.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			AQuery aq = new AQuery(context);
			final ViewHolder viewH;
			// Row views are looked up once at inflation and cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				viewH = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.b2b_fila_foro, parent, false);
				viewH.tv_titulo = (TextView) convertView.findViewById(R.id.titulo);
				viewH.tv_subtitulo = (TextView) convertView.findViewById(R.id.descripcion);

				convertView.setTag(viewH);
			} else {
				viewH = (ViewHolder) convertView.getTag();
			}

			// si hay informacion en el campo text(texto) en el objeto
			// se activa el texto, su propiedad y se pinta el mensaje
			if (listaRecursos.get(pos).getTitulo() != null) {
				// A null title leaves the TextView untouched, so a recycled row keeps the title it
				// showed before.
				viewH.tv_titulo.setText(listaRecursos.get(pos).getTitulo());
			}
			// A null or empty description hides the subtitle with GONE so it takes no space, and
			// any other text shows it again.
			if (listaRecursos.get(pos).getDescripcion() != null && !listaRecursos.get(pos).getDescripcion().equalsIgnoreCase("")) {
				viewH.tv_subtitulo.setVisibility(View.VISIBLE);
				viewH.tv_subtitulo.setText(listaRecursos.get(pos).getDescripcion());
			} else {
				viewH.tv_subtitulo.setVisibility(View.GONE);
			}

			return convertView;

		}

		/**
		 * Holds the row views found at inflation; only tv_titulo and tv_subtitulo are assigned in
		 * getView.
		 */
		public class ViewHolder {
			TextView tv_titulo;
			TextView tv_subtitulo;
			ImageView inferior;
			ImageView superior;
			RelativeLayout relative_efecto;
			ImageView imagen;

		}

	}

}
