/*
 * The Filter is built once and then reused. performFiltering stores the typed text in mascara and
 * builds the kept list off the main thread. publishResults then swaps that list into the adapter's
 * own copy, leaving the caller's list untouched.
 */
package com.dradaren.utils.customViews;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter para el autocompletado: muestra los objetos de la lista de origen que keepObject
 * acepta para el texto escrito. La lista de origen puede crecer después (resultados del servidor);
 * notifyDataSetChanged vuelve a filtrarla con el último texto.
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

	private final List<T> originales;
	private String mascara;
	private Filter filtro;

	public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
		// El adaptador muestra una copia; la lista de origen no se toca al filtrar
		super(context, resource, new ArrayList<T>(objects));
		this.originales = objects;
	}

	/**
	 * true si el objeto se ofrece para el texto escrito (mask)
	 */
	protected abstract boolean keepObject(T obj, String mask);

	@Override
	public void notifyDataSetChanged() {
		// Filters again with the last mask instead of only redrawing. Before any filtering,
		// mascara is null and every object is shown.
		getFilter().filter(mascara);
	}

	@Override
	public Filter getFilter() {
		if (filtro == null) {
			filtro = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence texto) {
					mascara = texto == null ? null : texto.toString();
					ArrayList<T> quedan = new ArrayList<T>();
					// Copies the source list because the filter runs on a worker thread while the
					// source may still grow.
					for (T obj : new ArrayList<T>(originales)) {
						if (mascara == null || keepObject(obj, mascara)) {
							quedan.add(obj);
						}
					}
					FilterResults resultados = new FilterResults();
					resultados.values = quedan;
					resultados.count = quedan.size();
					return resultados;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence texto, FilterResults resultados) {
					// Stops clear and addAll from each calling the overridden
					// notifyDataSetChanged, which would start another filtering pass.
					setNotifyOnChange(false);
					clear();
					addAll((List<T>) resultados.values);
					// Calls ArrayAdapter's own notify, because the overridden one would filter
					// again and loop endlessly.
					FilteredArrayAdapter.super.notifyDataSetChanged();
				}
			};
		}
		return filtro;
	}
}
