/*
 * Header view that inflates its own layout as its child and exposes only the back area as a public
 * field, so callers can attach a click listener after construction. Each constructor stores the
 * context and then inflates at once.
 */
package com.dradaren.utils.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradaren.utils.R;

public class EncabezadoSmallshiFinal extends LinearLayout {

	public Context context;
	public RelativeLayout atras;

	@SuppressLint("NewApi")
	public EncabezadoSmallshiFinal(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		iniciar_cuadro();
	}

	public EncabezadoSmallshiFinal(Context context) {
		super(context);
		this.context = context;
		iniciar_cuadro();
	}

	public EncabezadoSmallshiFinal(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniciar_cuadro();
	}

	private void iniciar_cuadro() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.encabezado_smallshi_final, this, true);

		AsignarElemetos();
	}

	private void AsignarElemetos() {
		// The cast needs the atras view in this layout to be a RelativeLayout; any other type
		// throws ClassCastException here.
		atras = (RelativeLayout) this.findViewById(R.id.atras);
	}
}
