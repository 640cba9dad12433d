/*
 * Shows one product's image, title and price and opens a full-size image screen or a description
 * dialog when tapped. onCreateView runs three steps in a fixed order: declarar_variables finds the
 * views, rellenar_cuadros fills them from the product given to the constructor, and escuchadores
 * attaches the tap handlers. The later steps use the views found by the first, so reordering them
 * would fail on unset fields. The product is null after the no-argument constructor, so every
 * place that reads it checks for null first.
 */
package com.dradaren.b2b.tienda;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.ObjetoPromo;
import com.dradaren.b2b.objetos.Producto;
import com.dradaren.b2b.objetos.Talla;
import com.dradaren.utils.herramientasImagenes.ImagenGrande;
import com.dradaren.utils.preferencias.CPreferencias;

import java.util.ArrayList;

/**
 * Lint is silenced because the fragment takes its data through constructors rather than an
 * arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class DetalleProducto extends Fragment
{
	
	ListView listView;
   	View v;
   	RelativeLayout anadir,info,relative_precio;
	int cantidad_tmp = 1;
   	int id_cabecera = 0;
   	ArrayList<Talla> tallas = new ArrayList<Talla>();
    String idtalla="";
	String id_usuario;
	
	Utils utils = new Utils();
	CPreferencias cp;
	
	/**
	 * Stays null unless the five-argument constructor supplies it.
	 */
	ObjetoPromo promoSeleccionada = null;
	Producto producto_detalle;
	String categoria,id_sitio;
	Handler msgHandler;
	
	TextView precio_relative,titulo_relative;
	ImageView imagen;
	
    /**
     * Used when the system re-creates the fragment; all data fields then stay null and the layout
     * keeps its own defaults.
     */
    public DetalleProducto(){};
    
    public DetalleProducto(Producto item,String categoria,String id_sitio,Handler msgHandler)
	{
		this.producto_detalle = item;
		this.categoria = categoria;
		this.id_sitio = id_sitio;
		this.msgHandler = msgHandler;
	}
    
    public DetalleProducto(Producto item,String categoria,String id_sitio,Handler msgHandler,ObjetoPromo promoSeleccionada)
	{
		this.producto_detalle = item;
		this.categoria = categoria;
		this.id_sitio = id_sitio;
		this.msgHandler = msgHandler;
		this.promoSeleccionada = promoSeleccionada;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.b2b_detalle_producto, container, false);
        
        declarar_variables();
        rellenar_cuadros();
        escuchadores();
        
        return v;
    }

    private void declarar_variables() {
    	
    	imagen = (ImageView) v.findViewById(R.id.imagen);
    	titulo_relative = (TextView) v.findViewById(R.id.titulo);
    	precio_relative = (TextView) v.findViewById(R.id.precio);
    	anadir = (RelativeLayout) v.findViewById(R.id.anadir);
    	info = (RelativeLayout) v.findViewById(R.id.relative_info);
    	relative_precio = (RelativeLayout) v.findViewById(R.id.relative_precio);
    	
    	// INVISIBLE rather than GONE, so the hidden add button and price area still take their
    	// space and the other views keep their positions.
    	anadir.setVisibility(View.INVISIBLE);
    	relative_precio.setVisibility(View.INVISIBLE);
		
	}
    
    private void escuchadores()
    {	
    	imagen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// With no product (re-created fragment) or no image URL, tapping the image does nothing.
				if (producto_detalle != null && producto_detalle.getImagen() != null)
				{
					// The image URL travels to ImagenGrande as a string extra under the key
					// "imagen".
					Intent intent = new Intent(getActivity(), ImagenGrande.class);
					Bundle b = new Bundle();
					b.putString("imagen", producto_detalle.getImagen());
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
    	
    	info.setOnClickListener(new View.OnClickListener() {  
   		 public void onClick(View v) 
   		 {
   			 crearDialogInfo();
   		 }
   	 });
	}
    
    public void crearDialogInfo()
	 {
		 // A new dialog is built on each tap of the info area.
		 final Dialog dialog_tipo = new Dialog(getActivity());
		 // The no-title feature must be requested before setContentView, otherwise the window
		 // rejects it.
		 dialog_tipo.requestWindowFeature(Window.FEATURE_NO_TITLE);

         dialog_tipo.setContentView(R.layout.b2b_dialog_info_productos);
         
         TextView descripcion_dialog = (TextView) dialog_tipo.findViewById(R.id.descripcion);
         TextView info_dialog = (TextView) dialog_tipo.findViewById(R.id.info);
         
         // Only the info label is recoloured; the description keeps its layout colour.
         info_dialog.setTextColor(getResources().getColor(R.color.azul_b2b));
  
         Button cerrar = (Button) dialog_tipo.findViewById(R.id.cerrar);
         
         // If there is no product (re-created fragment) or no description, the layout's own text
         // stays in the dialog.
         if (producto_detalle != null && producto_detalle.getDescripcion() != null)
         {
        	 descripcion_dialog.setText(producto_detalle.getDescripcion());
         }
        
         cerrar.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v)
             {
                 // Only the close button dismisses the dialog from inside its own content.
                 dialog_tipo.dismiss();
             }
         });
         
         dialog_tipo.show();
	}

	
    private void rellenar_cuadros() 
	{
		// The user id is read from the app's preferences each time the view is built.
		cp = new CPreferencias(getActivity(), MisPreferencias.NOMBREPREFERENCIAS);
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);

		if (producto_detalle != null)
		{
			if (producto_detalle.getImagen() != null)
			{
				AQuery aq = new AQuery(getActivity());
				// AQuery caches the image in memory and on file and scales it toward a 500-pixel
				// width; 0 means no fallback image.
				aq.id(imagen).image(producto_detalle.getImagen(), true, true, 500, 0);

			}

			if (producto_detalle.getTitulo() != null)
			{
				titulo_relative.setText(producto_detalle.getTitulo());
			}

			if (producto_detalle.getPrecio() != null)
			{
				// The price is prefixed with a dollar sign, so a price of 12.50 shows as "$12.50".
				precio_relative.setText("$" + producto_detalle.getPrecio());
			}
		}
	}
    
}
