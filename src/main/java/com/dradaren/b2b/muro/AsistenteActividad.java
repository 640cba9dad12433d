/*
 * A shortcut screen: each of six tappable panels starts another screen, and a close button
 * finishes this one. onCreate inflates the layout, binds the views in declararVariables, and only
 * then attaches the click handlers in escuchadores, because the handlers are set on those bound
 * views. When a result with request code 2 comes back as RESULT_OK, this screen passes RESULT_OK
 * on to its own caller and closes.
 */
package com.dradaren.b2b.muro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.R;
import com.dradaren.b2b.chat.ListadoChat;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.noticias.ListadoNoticias;
import com.dradaren.b2b.objetos.ObjMuro;
import com.dradaren.b2b.post.CrearPost;
import com.dradaren.b2b.reunion.CrearReunion;
import com.dradaren.b2b.tags.NubeTags;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AsistenteActividad extends FragmentActivity
{
  //Declaracion de variables
  final Handler mHandler = new Handler();
  ArrayList<ObjMuro> botones;
  Activity activity;
    	Utils utils;
  FragmentManager fragmentManager;
  //ENCABEZADO
  Button cerrar;
  LinearLayout chat,noticias,reunion,directorio,post,tag,todo;
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	//Cargar la vista
      super.onCreate(savedInstanceState);
      getWindow();
      // The no-title feature must be requested before setContentView, because Android rejects
      // window features requested after content is set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.b2b_asistente_actividad);
      
        activity=this;
        // declararVariables must run first: escuchadores calls setOnClickListener on the fields it
        // fills, and a null field would throw NullPointerException.
        declararVariables();
        escuchadores();
        
  }
	private void escuchadores() {
		cerrar.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// No result is set here, so the caller receives the default RESULT_CANCELED.
				finish();
			}
			
		});
		
		chat.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AsistenteActividad.this,ListadoChat.class);
			    startActivity(intent);
			}
			
		});
		noticias.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AsistenteActividad.this,ListadoNoticias.class);
			    startActivity(intent);
			}
			
		});
		directorio.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AsistenteActividad.this,AroundMe.class);
				Bundle b = new Bundle();
				// The directory panel is the only one that passes data: a Bundle whose int extra
				// "tipo" is 2.
				b.putInt("tipo", 2);
				intent.putExtras(b);
				startActivity(intent);
			}
			
		});
		
		reunion.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
                Intent intent1 = new Intent(AsistenteActividad.this, CrearReunion.class);
                startActivity(intent1);
			}
			
		});
		tag.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AsistenteActividad.this,NubeTags.class);
			    startActivity(intent);
			}
			
		});
		post.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(AsistenteActividad.this, CrearPost.class);
                startActivity(intent1);
			}
			
		});
		
	}
	@SuppressLint("NewApi")
	private void declararVariables() {
		// Each id must exist in b2b_asistente_actividad; a lookup that returns null makes the
		// matching listener setup in escuchadores throw.
		todo = (LinearLayout)findViewById(R.id.todo);
		noticias = (LinearLayout)findViewById(R.id.noticias);
		chat = (LinearLayout)findViewById(R.id.chat);
		tag = (LinearLayout)findViewById(R.id.tag);
		reunion = (LinearLayout)findViewById(R.id.reunion);
		post = (LinearLayout)findViewById(R.id.post);
		directorio = (LinearLayout)findViewById(R.id.directorio);
		
		
		chat = (LinearLayout)findViewById(R.id.chat);
        botones = new ArrayList<ObjMuro>();
        
        cerrar = (Button)findViewById(R.id.cerrar);
        utils = new Utils();
	}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Al volver con éxito de la petición 2 se cierra también el asistente
    if (resultCode == RESULT_OK && requestCode == 2) {
		// The empty Intent carries no extras, so the caller sees only RESULT_OK.
		setResult(RESULT_OK, new Intent());
		finish();
    }
    }
}
