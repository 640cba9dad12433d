/*
 * Screen that shows a professional's profile from the Contacto carried by the launching Intent.
 * onCreate removes the title bar and sets the layout. It then binds the views and header, reads
 * the Contacto and fills the fields, in that order, because rellenarDatos needs both the views and
 * the Contacto. Rows whose value is null or empty are hidden, and the avatar falls back to a
 * bundled drawable.
 */
package com.dradaren.b2b.profesional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.objetos.Contacto;
import com.dradaren.utils.customViews.EncabezadoB2b;

public class FichaProfesional extends Activity
{
	LinearLayout encabezado,linear_direccion,linear_titulacion,linear_experiencia,linear_telefono;
	
	TextView nombre,empresa,titulacion,direccion,experiencia,telefono;
	
	ImageView avatar;
	
	Contacto contacto;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        Window window = this.getWindow();
    	
        //elimina el titulo general de la aplicacion
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        // requestWindowFeature must run before setContentView, because Android throws once the
        // content has been set.
        setContentView(R.layout.b2b_ficha_profesional);  
        
        // Views must be bound and contacto read before rellenarDatos, or it fails on null
        // references.
        declararVariables();
        obtenerBundle();
        
        rellenarDatos();
	}
	
	
	/**
	 * Unlike the dialog in DameProfesional, blank strings count as missing here and hide their
	 * whole row with GONE, so the layout closes up around them.
	 */
	private void rellenarDatos() 
	{
		
		if(contacto.getNombre()!=null)
			nombre.setText(contacto.getNombre());
			
		if(contacto.getEmpresa()!=null)
			empresa.setText(getString(R.string.empresa)+":"+contacto.getEmpresa());

		// The address shows only when street, number and city are all non-null and non-empty; an
		// empty number, for example, hides the entire address row.
		if(contacto.getCalle()!=null&&contacto.getNumero()!=null&&contacto.getCiudad()!=null&&
				!contacto.getCalle().equalsIgnoreCase("")&&!contacto.getNumero().equalsIgnoreCase("")
				&&!contacto.getCiudad().equalsIgnoreCase(""))
			direccion.setText(getString(R.string.direccion)+":"+contacto.getCalle()+" "+contacto.getNumero()+" "+contacto.getCiudad());
		else
			linear_direccion.setVisibility(View.GONE);

		if(contacto.getTitulacion()!=null&&!contacto.getTitulacion().equalsIgnoreCase(""))
			titulacion.setText(getString(R.string.titulo)+":"+contacto.getTitulacion());
		else
			linear_titulacion.setVisibility(View.GONE);
		
		if(contacto.getExperiencia()!=null&&!contacto.getExperiencia().equalsIgnoreCase(""))
			experiencia.setText(getString(R.string.trayectoria)+":"+contacto.getExperiencia());
		else
			linear_experiencia.setVisibility(View.GONE);
		
		if(contacto.getTelefono()!=null&&!contacto.getTelefono().equalsIgnoreCase(""))
			telefono.setText(getString(R.string.telefono)+":"+contacto.getTelefono());
		else
			linear_telefono.setVisibility(View.GONE);
		
		
		AQuery aq = new AQuery(this);
		
		// The remote image is used only when the first entry is non-empty; otherwise the bundled
		// usuario drawable is shown.
		if(contacto.getImagenes()!=null&&contacto.getImagenes().size()>0&&!contacto.getImagenes().get(0).equalsIgnoreCase(""))
		{
			aq.id(avatar).image(contacto.getImagenes().get(0), true, true, 400, 0);
		}
		else
		{
			aq.id(avatar).image(R.drawable.usuario);
		}
	}


	/**
	 * The launching Intent must carry extras holding a Serializable Contacto under the key
	 * contacto, as DameProfesional puts it.
	 */
	private void obtenerBundle() 
	{
		Intent intent = getIntent();
		contacto=(Contacto)intent.getExtras().getSerializable("contacto");
	}

	private void declararVariables() 
	{
		nombre=(TextView)findViewById(R.id.nombre);
		empresa=(TextView)findViewById(R.id.empresa);
		titulacion=(TextView)findViewById(R.id.titulacion);
		direccion=(TextView)findViewById(R.id.direccion);
		experiencia=(TextView)findViewById(R.id.experiencia);
		telefono=(TextView)findViewById(R.id.telefono);
		avatar=(ImageView)findViewById(R.id.avatar);
	
		encabezado=(LinearLayout)findViewById(R.id.encabezado);
		linear_direccion=(LinearLayout)findViewById(R.id.linear_direccion);
		linear_titulacion=(LinearLayout)findViewById(R.id.linear_titulacion);
		linear_experiencia=(LinearLayout)findViewById(R.id.linear_experiencia);
		linear_telefono=(LinearLayout)findViewById(R.id.linear_telefono);
		
		// Builds the header view in code, titles it with perfil_profesional and makes its button
		// close this screen, then inserts it into the encabezado container.
		EncabezadoB2b encal= new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.perfil_profesional));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		encabezado.addView(encal);
		
	}
	
	
}
