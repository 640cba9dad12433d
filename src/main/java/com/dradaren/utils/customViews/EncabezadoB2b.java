/*
 * Inflates b2b_encabezado into itself and keeps its title text view and back view in public
 * fields. It has only the Context constructor, so it is built from code.
 */
package com.dradaren.utils.customViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaren.b2b.R;

/**
 * Encabezado de las pantallas B2B inflado de b2b_encabezado: título y botón atrás, públicos para
 * que cada pantalla ponga el texto y la acción.
 */
public class EncabezadoB2b extends LinearLayout {

	public TextView titulo;
	public View botonEncabezado;

	public EncabezadoB2b(Context context) {
		super(context);
		iniciar_cuadro();
	}

	private void iniciar_cuadro() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views become children of this LinearLayout, so the
		// findViewById calls below can find them.
		li.inflate(R.layout.b2b_encabezado, this, true);

		titulo = (TextView) this.findViewById(R.id.titulo_b2b);
		botonEncabezado = this.findViewById(R.id.atras_b2b);
	}
}
