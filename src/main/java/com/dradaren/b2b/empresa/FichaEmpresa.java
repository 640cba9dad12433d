/*
 * Shows one company's detail sheet from the Empresa carried in the 'empresa' extra and links to
 * its events, catalogue, map and chat. onCreate binds the views, reads the Empresa, fills the
 * fields and only then attaches listeners, because rellenarDatos and every listener read both
 * empresa and the bound views. Each listener starts another activity with the id and name of that
 * Empresa. The map listener first checks that both coordinates are present.
 */
package com.dradaren.b2b.empresa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.chat.Chat;
import com.dradaren.b2b.eventos.ListadoEventos;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.b2b.tienda.Secciones_Fragment;
import com.dradaren.utils.customViews.EncabezadoB2b;

public class FichaEmpresa extends Activity {

	LinearLayout encabezado;
	RelativeLayout chat,eventos,productos,localizacion;
	ImageView foto,camarita,iconito_telefono;
	TextView nombre,direccion,telefono;
	Empresa empresa;
	Utils utils = new Utils();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_ficha_empresa);
		declararVariables();
		// Must run after declararVariables and before rellenarDatos and escuchadores, which both
		// dereference empresa.
		obtener_bundle();
		rellenarDatos();
		escuchadores();
	}

	private void escuchadores() {
		eventos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FichaEmpresa.this, ListadoEventos.class);
				// Events are requested by the company id under idTienda, with the name sent as
				// nombreTienda.
				intent.putExtra("idTienda", empresa.getId());
				intent.putExtra("nombreTienda", empresa.getNombre());
				startActivity(intent);
				
			}
		});
		productos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The catalogue opens with id_padre "0" and quecarga "catalogo", using the company
				// id as id_sitio and its name as titulo.
				Bundle b = new Bundle();
				b.putString("id_sitio",empresa.getId());
				b.putString("id_padre","0");		
				b.putString("titulo",empresa.getNombre());
				b.putString("quecarga","catalogo");

				Intent i = new Intent(FichaEmpresa.this,Secciones_Fragment.class);
				i.putExtras(b);
				startActivity(i);
				
				
			}
		});
		
		localizacion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both coordinates must be non-empty: latitude "40.4" with longitude "" shows
				// no_localizacion. The single & evaluates both sides. A failure while starting
				// MapaEmpresa shows the same message.
				if (!empresa.getLatitud().equalsIgnoreCase("")&!empresa.getLongitud().equalsIgnoreCase("")){
					try{
						Intent intent = new Intent(FichaEmpresa.this,MapaEmpresa.class);
						intent.putExtra("empresa", empresa);
						startActivity(intent);
					}catch(Exception e){
						utils.mostrarMensaje(FichaEmpresa.this, "no_localizacion");
					}
				}else{
					utils.mostrarMensaje(FichaEmpresa.this, "no_localizacion");
				}
			}
		});
		
		
		chat.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FichaEmpresa.this,Chat.class);
				Bundle b = new Bundle();
				b.putString("id_sitio", empresa.getId());
				b.putString("titulo", empresa.getNombre());
				// The first image, if there is one, becomes the chat image; otherwise null is
				// sent.
				b.putString("imagen", empresa.getImagenes() != null && empresa.getImagenes().size() > 0
						? empresa.getImagenes().get(0) : null);
				// Chat gets tipo CHAT_EMPRESA from this sheet, while the conversation list sends
				// CHAT_PROFESIONAL.
				b.putInt("tipo", Enumerados.CHAT_EMPRESA);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Null fields keep the layout's default text. An empty phone hides only the phone icon, while
	 * a non-empty one fills the phone text.
	 */
	private void rellenarDatos() {
		if (empresa.getNombre()!=null){
			nombre.setText(empresa.getNombre());
		}
		
		if (empresa.getDireccion()!=null){
			direccion.setText(empresa.getDireccion());
		}
		
		if (empresa.getTlf()!=null){
			if (empresa.getTlf().equalsIgnoreCase("")){
				iconito_telefono.setVisibility(View.GONE);
			}else{
				telefono.setText(empresa.getTlf());
			}
		}
		

		AQuery aq = new AQuery(FichaEmpresa.this);
		// Only the first image is loaded. The camera placeholder is hidden when an image exists
		// and stays visible when there are none.
		if (empresa.getImagenes()!=null&&empresa.getImagenes().size()>0){
			aq.id(foto).image(empresa.getImagenes().get(0), true,
					true, 400, 0);
			camarita.setVisibility(View.GONE);
		}
	}

	private void declararVariables() {

		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		chat = (RelativeLayout) findViewById(R.id.chat);
		eventos = (RelativeLayout) findViewById(R.id.eventos);
		productos = (RelativeLayout) findViewById(R.id.productos);
		localizacion = (RelativeLayout) findViewById(R.id.localizacion);
		
		foto = (ImageView) findViewById(R.id.foto);
		camarita = (ImageView) findViewById(R.id.camarita);
		iconito_telefono = (ImageView) findViewById(R.id.iconito_telefono);
	
		nombre = (TextView) findViewById(R.id.nombre);
		direccion = (TextView) findViewById(R.id.direccion);
		telefono = (TextView) findViewById(R.id.telefono);
		
		// The header is created in code, titled from R.string.detalle_empresa, and its button
		// closes this sheet.
		EncabezadoB2b encal = new EncabezadoB2b(FichaEmpresa.this);
		encal.titulo.setText(getString(R.string.detalle_empresa));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		encabezado.addView(encal);
	}

	private void obtener_bundle(){
		// Needs the 'empresa' extra that DameEmpresa sends; getExtras returns null when the intent
		// carries no extras at all.
		empresa = (Empresa) getIntent().getExtras().getSerializable("empresa");
	}
}
