/*
 * Shows the products handed to the constructor as a one-column grid under the category name, and
 * opens a DetalleProducto for the product that is tapped. onCreateView finds the views, and
 * rellenar_cuadros builds the empty list and the adapter that wraps it. pintame_secciones then
 * adds each product through the adapter and sets the tap handler. That order matters, because
 * pintame_secciones uses the adapter made earlier. The adapter and the tap handler share the items
 * list: adding through the adapter appends to items, so a tapped position indexes the same product
 * the row shows.
 */
package com.dradaren.b2b.tienda;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.DatabaseHelper;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Producto;
import com.dradaren.b2b.objetos.Talla;
import com.dradaren.utils.fragmentos.Cnavegar;
import com.dradaren.utils.preferencias.CPreferencias;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Productos extends Fragment
{
	
	ProductosAdapterUna seccion_adapter;
	ArrayList<Producto> seccion; 
	GridView MyGrid;
	ArrayList<Producto> items;
	Producto item;
	CPreferencias cp;
	int id_cabecera = 0;
	int npedidos = 0;
	
	final int droidOrange = Color.parseColor("#FE642E");
	final int droidBlack = Color.parseColor("#000000");
	ArrayList<String> todas_imagenes = new ArrayList<String>();
	ArrayList<Talla> tallas = new ArrayList<Talla>();
	int cantidad_tmp = 1;

	Utils acceso = new Utils();

	String id_usuario;
	String idtalla;

	View v;
	TextView titulo_relative;
		
	Dialog dialog_talla;
	//SQLite
	DatabaseHelper helper;
	android.database.sqlite.SQLiteDatabase database;
	Cursor data;
	ProgressDialog dialog_ce;
	
	ArrayList<Producto> productos;
	String id_sitio,id_producto,categoria;
	FragmentManager fragment_manager;
	Handler msgHandler;
	
	/**
	 * Used when the system re-creates the fragment; productos is then null, so onCreateView shows
	 * the error message and leaves the grid empty.
	 */
	public Productos(){};
	
	public Productos(ArrayList<Producto> productos,String id_producto,String id_sitio,String categoria,FragmentManager fragment_manager,Handler msgHandler)
	{
		this.productos = productos;
		this.id_sitio = id_sitio;
		this.id_producto = id_producto;
		this.categoria = categoria;
		this.fragment_manager = fragment_manager;
		this.msgHandler = msgHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.b2b_productos, container, false);
		
		titulo_relative = (TextView) v.findViewById(R.id.titulo);
		MyGrid = (GridView) v.findViewById(R.id.MyGrid);

		rellenar_cuadros();
			
		// Título con el nombre de la categoría
		if (categoria != null)
		{
			titulo_relative.setText(categoria);
		}
			
		// A null list shows the message "error" and leaves the grid without an adapter.
		if (productos != null) 
		{
			pintame_secciones(productos);
		} 
		else 
		{
			acceso.mostrarMensaje(getActivity(), "error");
		}
		
		return v;
	}
	
	@Override
    public void onResume() {
        super.onResume();
	}
	
	void rellenar_cuadros() 
	{
		// SECCIONES
		seccion = new ArrayList<Producto>();
		items = new ArrayList<Producto>();
		// The row id given here is never used for rows, because getView inflates its own row
		// layout.
		seccion_adapter = new ProductosAdapterUna(getActivity(),R.layout.b2b_fila_foro, items);
		
		cp = new CPreferencias(getActivity(), MisPreferencias.NOMBREPREFERENCIAS);
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
	}
	
	void pintame_secciones(ArrayList<Producto> viene) 
	{	
		// With an empty list no adapter is set, so the grid shows nothing and the tap handler
		// below never fires.
		if (viene.size() != 0) 
		{
			for (Producto n : viene) 
			{
				seccion_adapter.add(n);
			}
			
			MyGrid.setAdapter(seccion_adapter); 
			// One column makes the grid behave as a vertical list.
			MyGrid.setNumColumns(1);
		}
		
		MyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// position indexes items, which the adapter filled in the same order as the
				// incoming list; for example, tapping the third row picks productos' third entry.
				item = items.get(position);
							
				Cnavegar objNavegar = new Cnavegar();
				
				// The four-argument constructor is used, so the detail screen gets no promotion.
				Fragment det = new DetalleProducto(item,categoria,id_sitio,msgHandler);
				
				// The detail fragment is handed to Cnavegar with the contenedor id, the tag
				// "DetalleProducto" and the manager from the constructor.
				objNavegar.CambiarFragmento( R.id.contenedor, det, "DetalleProducto", fragment_manager);
			}
		});
	}
	
	/* ========================================================================== */
	public class ProductosAdapterUna extends ArrayAdapter<Producto>
	{
		static final String TAG = "Productores";
		ArrayList<Producto> items;
		Producto item;
		String fecha,link,fecha_v,nota;
		Context context;
		
		/**
		 * items is the same list object the outer fragment created, so rows and taps read the same
		 * data.
		 */
		public ProductosAdapterUna(Context context, int textViewResourceId, ArrayList<Producto> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) 
		{
			// A recycled row is reused and a new one is inflated only when none is offered.
			View v = convertView;
			
			if (v == null)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				v = inflater.inflate(R.layout.b2b_fila_producto_tienda, null);
			}
			
			// The item field is overwritten on each call and holds only the row drawn last.
			item = items.get(position);
			
			TextView titulo_relative = (TextView) v.findViewById(R.id.titulo);
			TextView precio = (TextView) v.findViewById(R.id.precio);
			ImageView imagen = (ImageView) v.findViewById(R.id.image);
						
			RelativeLayout anadir = (RelativeLayout) v.findViewById(R.id.anadir);
			
			// Every title is recoloured, including in reused rows.
			titulo_relative.setTextColor(getActivity().getResources().getColor(R.color.azul_b2b));
			
			// The add button is hidden in every row.
			anadir.setVisibility(View.INVISIBLE);
			
			// A null price, title or image clears what a reused row showed for its previous product.
			if (item.getPrecio() != null)
				precio.setText("$" + item.getPrecio());
			else
				precio.setText("");
			
			if (item.getTitulo() != null)
				titulo_relative.setText(item.getTitulo());
			else
				titulo_relative.setText("");
			
			if (item.getImagen() != null)
			{

				AQuery aq = new AQuery(v);
				// Rows ask for a 200-pixel width, smaller than the 500 used on the detail screen.
				aq.id(imagen).image(item.getImagen(), true, true, 200, 0);
			}
			else
				new AQuery(v).id(imagen).clear();
						
			return v;
		}
	}
	
}
