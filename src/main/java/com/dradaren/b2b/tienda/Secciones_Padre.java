/*
 * Shows a shop's catalog sections in a grid. On a tap, it swaps the container to a Productos
 * fragment for that section and moves the tab marker. The sections, shop id, fragment manager and
 * handler arrive only through the argument constructor. The host activity must be a
 * Secciones_Fragment, whose inner adapter draws the cells.
 */
package com.dradaren.b2b.tienda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradaren.b2b.R;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.utils.fragmentos.Cnavegar;

import java.util.ArrayList;

/**
 * Portada del catálogo: las categorías de la tienda con su imagen y su título. Tocar una abre sus
 * productos y la marca en las pestañas, como al tocar su pestaña.
 * Tras recrearlo el sistema (constructor vacío) no hay categorías y la rejilla queda vacía.
 */
@SuppressLint("ValidFragment")
public class Secciones_Padre extends Fragment {

	ArrayList<ObjMuro> copia;
	String id_sitio;
	FragmentManager fragment_manager;
	Handler msgHandler;

	public Secciones_Padre() {
	}

	public Secciones_Padre(ArrayList<ObjMuro> copia, String id_sitio, FragmentManager fragment_manager,
			String titulo, Handler msgHandler) {
		this.copia = copia;
		this.id_sitio = id_sitio;
		this.fragment_manager = fragment_manager;
		this.msgHandler = msgHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.b2b_secciones_padre, container, false);
		if (copia == null) {
			return v;
		}
		GridView rejilla = (GridView) v.findViewById(R.id.rejilla_secciones);
		// The cast fails with ClassCastException if the fragment is hosted by any other activity.
		Secciones_Fragment actividad = (Secciones_Fragment) getActivity();
		// SeccionAdapter_Una is an inner class of Secciones_Fragment, so it needs the activity
		// instance as its enclosing object.
		rejilla.setAdapter(actividad.new SeccionAdapter_Una(actividad, R.layout.b2b_fila_seccion_una, copia));
		rejilla.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ObjMuro n = copia.get(position);
				// The section's int id becomes a string, and the same fragment manager and handler
				// are passed on unchanged to Productos.
				Productos productos = new Productos(n.getProductos(), String.valueOf(n.getId()), id_sitio,
						n.getTitulo(), fragment_manager, msgHandler);
				new Cnavegar().CambiarFragmento(R.id.contenedor, productos, "Productos", fragment_manager);
				// La primera pestaña es "Todo", que no está en copia
				Secciones_Fragment.actualizarSeccionMarcada(position + 1);
			}
		});
		return v;
	}
}
