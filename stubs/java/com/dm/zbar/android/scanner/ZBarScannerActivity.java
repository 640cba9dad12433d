// Stand-in for the ZBar camera barcode scanner activity: with no camera to scan from, the code is typed
// into a text field and "Aceptar" returns it as the scan result ("SCAN_RESULT", RESULT_OK).
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Back leaves the result as Activity sets it by default: RESULT_CANCELED. */
public class ZBarScannerActivity extends Activity {

	private EditText codigo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);

		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		codigo = new EditText(this);
		codigo.setSingleLine(true);
		contenedor.addView(codigo);

		Button aceptar = new Button(this);
		aceptar.setText("Aceptar");
		aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultado = new Intent();
				resultado.putExtra("SCAN_RESULT", codigo.getText().toString());
				setResult(RESULT_OK, resultado);
				finish();
			}
		});
		contenedor.addView(aceptar);
		setContentView(contenedor);
	}
}
