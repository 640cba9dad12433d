/*
 * Header view that inflates its own layout as its child and exposes the title text, a back image
 * and a logo image as public fields, so callers can attach listeners or change content. Each
 * constructor stores the context and then inflates at once, so the fields are set by the time
 * construction returns.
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

public class EncabezadoBeneficios extends LinearLayout {

	public Context context;
	public TextView titulo;
	public ImageView atras, logo;
	
	public EncabezadoBeneficios(Context context) {
		super(context);
		this.context = context;
		iniciar_cuadro();
	}
	@SuppressLint("NewApi")
	public EncabezadoBeneficios(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		iniciar_cuadro();
	}
	public EncabezadoBeneficios(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniciar_cuadro();
	}
	private void iniciar_cuadro() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with true attaches the inflated views under this LinearLayout, which is
		// what lets findViewById below find them.
		li.inflate(R.layout.encabezado_beneficios, this, true);
		
		AsignarElemetos();
	}
	private void AsignarElemetos(){
		// The layout must contain titulo_encabezado as a TextView, or setTypeface below throws.
		titulo=(TextView)this.findViewById(R.id.titulo_encabezado);
		TipoLetra tipo=new TipoLetra();
		titulo.setTypeface(tipo.harlows(context));
        atras=(ImageView)this.findViewById(R.id.atras);
        logo=(ImageView)this.findViewById(R.id.logo);
	}
}
