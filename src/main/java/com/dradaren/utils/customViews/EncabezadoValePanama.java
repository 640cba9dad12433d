/*
 * Header view that inflates its own layout as its child, styles the title with a TipoLetra
 * typeface and exposes the title, back image and logo image as public fields. Every constructor
 * stores the context before inflating, because AsignarElemetos reads that field for the typeface.
 */
package com.dradaren.utils.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaren.utils.R;
import com.dradaren.utils.tiposLetra.TipoLetra;

public class EncabezadoValePanama extends LinearLayout {

	public Context context;
	public TextView titulo;
	public ImageView atras, logo;

	@SuppressLint("NewApi")
	public EncabezadoValePanama(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		iniciar_cuadro();
	}

	public EncabezadoValePanama(Context context) {
		super(context);
		this.context = context;
		iniciar_cuadro();
	}

	public EncabezadoValePanama(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniciar_cuadro();
	}

	private void iniciar_cuadro() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the inflated views children of this LinearLayout, so they can be
		// looked up directly.
		li.inflate(R.layout.encabezado_valepanama, this, true);

		AsignarElemetos();
	}

	private void AsignarElemetos() {
		titulo = (TextView) this.findViewById(R.id.titulo_encabezado);
		TipoLetra tipo = new TipoLetra();
		// context is already set by the constructor at this point; harlows receives it to build
		// the typeface.
		titulo.setTypeface(tipo.harlows(context));
		atras = (ImageView) this.findViewById(R.id.atras);
		logo = (ImageView) this.findViewById(R.id.logo);
	}
}
