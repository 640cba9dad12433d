/*
 * Fetches tag names with their counts from the getCloudTag endpoint and draws them as a tag cloud
 * sized to the screen. onCreate builds the header and, when a connection is available, passes this
 * class's name and "traerListado" to generarCookieThread. traerListado starts TraerTag, which does
 * the GET off the UI thread and turns each entry into an ObjetoLibreriaTag. On success the list
 * goes to a new TagCloudView added to the nube layout, and a null result shows the generic error.
 */
package com.dradaren.b2b.tags;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.TagCloudView;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjetoLibreriaTag;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NubeTags extends Activity {

	LinearLayout encabezado;
	RelativeLayout nube;
	Utils utils = new Utils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_nube_tags);
		declararVariables();
		if (utils.comprobarConexion(this))
			CallsWebServices.generarCookieThread(this,
					"com.dradaren.b2b.tags.NubeTags", "traerListado", this);
		else
			utils.mostrarMensaje(this, "comprobar_conexion");
	}

	private void declararVariables() {
		nube = (RelativeLayout) findViewById(R.id.nube);
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.tags));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NubeTags.this.finish();
			}
		});
		encabezado.addView(encal);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nube_tags, menu);
		return true;
	}

	public void traerListado() {
		TraerTag traer = new TraerTag();
		traer.execute();
	}

	public class TraerTag extends
			AsyncTask<String, Void, List<ObjetoLibreriaTag>> {
		protected void onPreExecute() {
		}

		@Override
		protected List<ObjetoLibreriaTag> doInBackground(String... params) {
			// Returns null when the service returns null or an entry fails to parse, so
			// onPostExecute shows the error.
			List<ObjetoLibreriaTag> listaTags = new ArrayList<ObjetoLibreriaTag>();

			try {
				JSONArray jsonArray = CallsWebServices
						.getInstance()
						.getTOjsonCodeIgniter(
								NubeTags.this,
								Enumerados.UrlApiCodeIgniter
										+ "/business/getCloudTag");
				// An empty array returns an empty list, so a cloud with no tags is built and no
				// error is shown.
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject e = jsonArray.getJSONObject(i);
						// Each entry needs "name", "id" and a "count" that parses as an integer.
						ObjetoLibreriaTag tag = new ObjetoLibreriaTag(
								e.getString("name"), Integer.parseInt(e
										.getString("count")),
								e.getString("id"));
						listaTags.add(tag);
					}
					return listaTags;
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ObjetoLibreriaTag> resultado) {
			if (resultado != null) {
				// The cloud is sized to the full display in pixels from getWidth and getHeight,
				// not to the nube layout.
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				float[] color = { 0, (float) 0.1254, (float) 0.12132, 1 };
				final TagCloudView mTagCloudView = new TagCloudView(
						NubeTags.this, width, height, resultado, 6, 34, 20,
						color, color);

				mTagCloudView.requestFocus();
				mTagCloudView.setFocusableInTouchMode(true);
				// Each successful fetch adds a new cloud view to nube, and onCreate starts one
				// fetch.
				nube.addView(mTagCloudView);

			} else
				utils.mostrarMensaje(NubeTags.this, "error");
		}
	}

}
