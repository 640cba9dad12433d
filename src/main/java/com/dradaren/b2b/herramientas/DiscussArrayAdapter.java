/*
 * Renders a chat conversation as a list of OneComment rows, choosing one of two row layouts by the
 * comment's left flag. Comments are kept in a private list alongside ArrayAdapter's own, and
 * getCount and getItem read only the private one. Each row shows the text, author, state and
 * bracketed date. The avatar comes from the comment's own image for left rows and from the stored
 * AVATAR preference otherwise.
 */
package com.dradaren.b2b.herramientas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.utils.preferencias.CPreferencias;

import java.util.ArrayList;
import java.util.List;

public class DiscussArrayAdapter extends ArrayAdapter<OneComment> {

	private TextView comentario,nombre,estado,fecha;
	private List<OneComment> comentarios = new ArrayList<OneComment>();
	private ImageView avatar;
	private CPreferencias cp ;
	private AQuery aq;
	
	public DiscussArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		cp = new CPreferencias(context,MisPreferencias.NOMBREPREFERENCIAS);
		aq = new AQuery(context);
	}

	/**
	 * Only this method feeds the private list, so comments must be added one at a time through it.
	 * super.add also tells the list view that the data changed.
	 */
	@Override
	public void add(OneComment object) {
		comentarios.add(object);
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.comentarios.size();
	}

	@Override
	public OneComment getItem(int index) {
		return this.comentarios.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		OneComment coment = getItem(position);
		// Both branches inflate a fresh row, so a recycled view never carries the other side's
		// layout into this position.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(coment.left){
				row =  inflater .inflate(R.layout.linea_mensaje_mio, parent, false);
			}
			else{
				row =  inflater .inflate(R.layout.linea_mensaje_el, parent, false);
			}
		}
		else{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(coment.left){
				row =  inflater .inflate(R.layout.linea_mensaje_mio, parent, false);
			}
			else{
				row =  inflater .inflate(R.layout.linea_mensaje_el, parent, false);
			}
		}
		// These fields are overwritten on every call and describe only the row just built.
		comentario = (TextView) row.findViewById(R.id.comment);
		nombre = (TextView) row.findViewById(R.id.nombre);
		estado = (TextView) row.findViewById(R.id.estado);
		fecha = (TextView) row.findViewById(R.id.fecha);
		avatar=(ImageView) row.findViewById(R.id.avatar);
		/**
		 * Pintando campos
		 * */
		comentario.setText(coment.comment);
		nombre.setText(coment.autor);
		// The date is wrapped in brackets, so "10:30" shows as "(10:30)".
		fecha.setText("("+coment.fecha+")");
		estado.setText(coment.estado);
		if(coment.left){
			// With no image, the avatar keeps the default from the freshly inflated layout.
			if(coment.imagen!=null){
				aq.id(avatar).image(coment.imagen, true, true, 500, 0);
			}
		}
		else{
			if(cp.getString(MisPreferencias.AVATAR)!=null){
				// The own-side avatar comes from the stored preference, loaded with memory and
				// file caching at a target width of 500.
				aq.id(avatar).image(cp.getString(MisPreferencias.AVATAR), true, true, 500, 0);
			}
		}
		return row;
	}
	
}
