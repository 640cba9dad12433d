/*
 * Lets the user walk the device folders, starting at external storage, and pick one file whose
 * name ends with an allowed extension, returning its absolute path in RESULT_PATH. Every folder
 * change goes through abrir, which refills ficheros and the visible names in the same order, so a
 * tap can find its file by row position. Backing out sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.dradaren.b2b.herramientas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaren.b2b.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Selector de ficheros. Muestra las carpetas y los ficheros con las extensiones de "FORMAT_FILTER"
 * de la carpeta actual (al empezar la memoria externa). Tocar una carpeta entra en ella; tocar un
 * fichero lo devuelve en "RESULT_PATH" con RESULT_OK.
 */
public class FileDialog extends Activity {

	String[] formatos;
	TextView ruta;
	ListView lista;
	/**
	 * Files behind the visible rows, index for index with the adapter's names.
	 */
	ArrayList<File> ficheros = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		ruta = (TextView) findViewById(R.id.ruta);
		lista = (ListView) findViewById(R.id.lista);
		formatos = getIntent().getStringArrayExtra("FORMAT_FILTER");
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File elegido = ficheros.get(position);
				if (elegido.isDirectory()) {
					abrir(elegido);
				} else {
					Intent resultado = new Intent();
					resultado.putExtra("RESULT_PATH", elegido.getAbsolutePath());
					setResult(RESULT_OK, resultado);
					finish();
				}
			}
		});
		abrir(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lista la carpeta: primero la de arriba ("../"), luego las carpetas y luego los ficheros
	 */
	void abrir(File carpeta) {
		ruta.setText(carpeta.getAbsolutePath());
		ficheros.clear();
		ArrayList<String> nombres = new ArrayList<String>();
		// The root has no parent and so gets no "../" row.
		if (carpeta.getParentFile() != null) {
			ficheros.add(carpeta.getParentFile());
			nombres.add("../");
		}
		// listFiles gives null for an unreadable folder, leaving only the "../" row.
		File[] contenido = carpeta.listFiles();
		if (contenido != null) {
			Arrays.sort(contenido);
			for (File f : contenido) {
				if (f.isDirectory()) {
					ficheros.add(f);
					nombres.add(f.getName() + "/");
				}
			}
			// Second pass over the same sorted array, so all folder rows come before any file row.
			for (File f : contenido) {
				if (f.isFile() && aceptado(f.getName())) {
					ficheros.add(f);
					nombres.add(f.getName());
				}
			}
		}
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
	}

	boolean aceptado(String nombre) {
		for (String formato : formatos) {
			// Case-insensitive suffix test, so "CV.PDF" passes with "pdf"; Locale.US keeps the
			// lowercasing independent of the device language.
			if (nombre.toLowerCase(Locale.US).endsWith(formato.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}
}
