/*
 * Shows the new-forum screen, which has a header titled with nombre_foro and whose header button
 * closes the screen and returns to the previous one.
 */
package com.dradaren.b2b.foro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dradaren.b2b.R;
import com.dradaren.utils.customViews.EncabezadoB2b;

public class NuevoForo extends Activity {

	LinearLayout encabezado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// The title-bar feature has to be requested before setContentView below, or Android
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_nuevo_foro);
		declararVariables();

	}

	private void declararVariables() {
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		EncabezadoB2b encal = new EncabezadoB2b(NuevoForo.this);
		encal.titulo.setText(getString(R.string.nombre_foro));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		encabezado.addView(encal);

	}
}
