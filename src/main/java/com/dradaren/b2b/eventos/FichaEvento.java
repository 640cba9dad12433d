/*
 * Shows one event, passed in the intent as a serialized ObjMuro under "evento". The screen has a
 * header bar whose button closes it, the first image, the title, date, place and description, and
 * a control that adds the event to the agenda. Views are found first, then the event is read, then
 * the fields are filled and the click handler attached.
 */
package com.dradaren.b2b.eventos;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.agenda.Agenda;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.fechaunix.FechasUtils;

public class FichaEvento extends Activity
{
	ObjMuro evento;
	TextView titulo, descripcion, fecha, sitio;
	ImageView foto;
	LinearLayout encabezado;
	RelativeLayout relative,anadir_agenda;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because Android rejects window
		// features requested after the content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_ficha_evento);
		declararVariables();
		obtener_bundle();
		rellenarDatos();
		escuchadores();
	}

	private void escuchadores()
	{
		
		anadir_agenda.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Passes the event id as text, together with its wall type, to Agenda, whose
				// actualizar_agenda does the work.
				Agenda agenda=new Agenda(FichaEvento.this, String.valueOf(evento.getId()), evento.getTipoMuro());
				agenda.actualizar_agenda();
			}
			
		});
		
	}

	private void obtener_bundle()
	{
		evento = (ObjMuro) getIntent().getExtras().getSerializable("evento");
	}

	private void declararVariables()
	{
		titulo = (TextView) findViewById(R.id.titulo);
		descripcion = (TextView) findViewById(R.id.descripcion);
		fecha = (TextView) findViewById(R.id.fecha);
		sitio = (TextView) findViewById(R.id.sitio);
		foto = (ImageView) findViewById(R.id.foto);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		relative = (RelativeLayout) findViewById(R.id.relative);
		anadir_agenda= (RelativeLayout) findViewById(R.id.anadir);
		// The header view is built in code and added into the encabezado container; its button
		// simply finishes the activity.
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.agenda));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
		encabezado.addView(encal);
	}

	private void rellenarDatos()
	{
		AQuery aq = new AQuery(this);
		// With no images, or "no" as the first, the whole photo container is hidden, not just the
		// image.
		if (evento.getImagenes() != null && evento.getImagenes().size() > 0 && !evento.getImagenes().get(0).equalsIgnoreCase("no"))
		{
			aq.id(foto).image(evento.getImagenes().get(0), true, true, 400, 0);
		}else
		{
			relative.setVisibility(View.GONE);
		}
		if (evento.getTitulo() != null)
			titulo.setText(evento.getTitulo());
		// A positive numeric date is formatted by FechasUtils; otherwise the text date is used,
		// which is the form ListadoEventos fills in. With neither, the date view keeps its layout
		// text.
		if (evento.getFecha() > 0)
		{
			String aux = FechasUtils.obtenerFechaEvento(evento.getFecha());
			// The label comes from resources and the value is wrapped in a grey font tag, so
			// Html.fromHtml colours only the value.
			String styledText = getString(R.string.fecha) + ":" + "<font color=#717171>" + aux + "</font>";
			fecha.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		} else if (evento.getFecha_string() != null)
		{
			String styledText = getString(R.string.fecha) + ":" + "<font color=#717171>" + evento.getFecha_string() + "</font>";
			fecha.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}

		if (evento.getSitio() != null)
		{
			String styledText = getString(R.string.empresa) + ":" + "<font color=#717171>" + evento.getSitio() + "</font>";
			sitio.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}
		// An empty description is treated like a missing one and leaves the view untouched.
		if (evento.getDescripcion() != null && !evento.getDescripcion().equalsIgnoreCase(""))
		{
			String styledText = getString(R.string.descripcion) + ":" + "<font color=#717171>" + evento.getDescripcion() + "</font>";
			descripcion.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
		}

	}

}
