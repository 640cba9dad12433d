/*
 * Read-only screen showing one meeting received in the intent extra "reunion", which DameReunion
 * sends. onCreate binds the views and header, reads the extra, then fills the fields. Each label
 * is written as HTML with its value in grey, and any field whose value is null keeps its layout
 * text.
 */
package com.dradaren.b2b.reunion;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.objetos.Reunion;
import com.dradaren.utils.customViews.EncabezadoB2b;

public class FichaReunion extends Activity {
	TextView titulo;
	TextView hora;
	TextView fecha;
	TextView estado;
	TextView observaciones;
	TextView direccion;
	LinearLayout encabezado;
	Reunion reunion;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_ficha_reunion);
		
		declararVariables();
		// Must come before rellenarDatos, which dereferences the reunion field set here.
		obtener_bundle();
		rellenarDatos();
	}

	
	private void obtener_bundle() {
		// Assumes the intent carries extras; a Reunion stored under another key leaves reunion
		// null.
		reunion = (Reunion) this.getIntent().getExtras().getSerializable("reunion");
	}
	
	private void declararVariables() {
		titulo = (TextView) findViewById(R.id.titulo);
		hora = (TextView) findViewById(R.id.hora);
		fecha = (TextView) findViewById(R.id.fecha);
		estado = (TextView) findViewById(R.id.estado);
		observaciones = (TextView) findViewById(R.id.observaciones);
		direccion = (TextView) findViewById(R.id.direccion);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.agenda));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		encabezado.addView(encal);
	}
	
	@SuppressWarnings("deprecation")
	private void rellenarDatos(){
		if(reunion.getTitulo() != null){
			// The company name is appended after a bar, as title | company, and shows as "null"
			// when the company is null.
			titulo.setText(reunion.getTitulo() + " | " + reunion.getEmpresa());
		}
		if(reunion.getHora() != null){
			String styledText = getString(R.string.hora) + ":" + "<font color=#717171>"+ reunion.getHora() +"</font>";
			hora.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		if(reunion.getDia() != null){
			String styledText = getString(R.string.fecha) + ":" + "<font color=#717171>"+ reunion.getDia() +"</font>";
			fecha.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		if(reunion.getDireccion() != null){
			String styledText = getString(R.string.direccion) + ":" + "<font color=#717171>"+ reunion.getDireccion() +"</font>";
			direccion.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		if(reunion.getEstado() != null){
			String aux = "";
			// estado must be numeric: REUNION_SOLICITADA means requested, REUNION_APROBADA approved,
			// REUNION_RECHAZADA rejected. Any other number shows an empty value, and non-numeric text
			// throws NumberFormatException.
			switch(Integer.parseInt(reunion.getEstado())){
				case Enumerados.REUNION_SOLICITADA: aux = getString(R.string.solicitada);  break;
			    case Enumerados.REUNION_APROBADA: aux = getString(R.string.aprobada);  break;
			    case Enumerados.REUNION_RECHAZADA: aux = getString(R.string.rechazada);  break;
			}
			String styledText = getString(R.string.estado) + ":" + "<font color=#717171>"+ aux +"</font>";
			estado.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		// Observaciones is also skipped when empty, leaving the view's layout text in place.
		if(reunion.getObservaciones() != null && !reunion.getObservaciones().equalsIgnoreCase("")){
			String styledText = getString(R.string.observaciones) + ":" + "<font color=#717171>"+ reunion.getObservaciones() +"</font>";
			observaciones.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		
		
		
	}
}
