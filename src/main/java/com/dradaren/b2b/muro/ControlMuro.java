/*
 * Hosts the main wall screen, a DrawerLayout whose content area holds a MuroFragment and whose
 * side panel holds a MenuIzquierda. onCreate creates the message handler first, because
 * declararVariables hands it to the MenuIzquierda it builds. A message whose obj is
 * "TriggerTimeline" sent through that handler closes the drawer. Listeners are attached next, and
 * the launch extras are read last, so a meeting notification opens DameReunion. A RESULT_OK from
 * another screen with no stored user id sends the app back to MainActivity.
 */
package com.dradaren.b2b.muro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradaren.b2b.MainActivity;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.menu_izquierda.MenuIzquierda;
import com.dradaren.b2b.reunion.DameReunion;
import com.dradaren.utils.fragmentos.Cnavegar;
import com.dradaren.utils.preferencias.CPreferencias;

public class ControlMuro extends FragmentActivity
{

	FragmentManager fragment_manager = getSupportFragmentManager();
	
	//Encabezado
	LinearLayout boton_encabezado;
	//Declaracion de Variables
	CPreferencias cp;
	//Variables menu izquierda
	boolean abierto = false;
	/**
	 * Kept as a field so the drawer's touch listener can ask it to load notifications.
	 */
	MenuIzquierda menu_izq;
	
	RelativeLayout menuizq;
    DrawerLayout drawer;
    ImageView asistente;

    /**
     * Created once in control_handler and given to the menu fragment, so it must exist before
     * declararVariables runs.
     */
    Handler msgHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.b2b_control_muro);
        //Control de msgHandler
        control_handler();
        //Control Menú Izquierda
        declararVariables();
        escuchadores();
        // Runs after the views and listeners are in place; DameReunion receives this activity and
        // the notification's "id" string.
        obtener_bundle();
    }
	/**
	 * When extras are present they must carry "tipo_notificacion" as a numeric string; a missing
	 * key makes parseInt fail with NumberFormatException. Only NOTIFICACION_REUNION is acted on,
	 * handing "id" to DameReunion, and other values are ignored.
	 */
	private void obtener_bundle() {
    if (this.getIntent().getExtras() != null)
    {
		Bundle bundle= this.getIntent().getExtras();
		switch (Integer.parseInt(bundle.getString("tipo_notificacion")))
		{

			case Enumerados.NOTIFICACION_REUNION:
				new DameReunion(this, bundle.getString("id"));
				break;
		}
	}
		
	}
	private void escuchadores() {
        asistente.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ControlMuro.this, AsistenteActividad.class);
                startActivity(intent);
            }

        });
        //Apertura del "Menu Izquierdo"
        final GestureDetector gestureDetector = new GestureDetector(this, new MovimientoAbrirIzq());
        // On each touch, while the static MenuIzquierda.cargadasNotificaciones flag is false, the
        // menu is asked to load its notifications before the event reaches the gesture detector.
        drawer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (menuizq != null && MenuIzquierda.cargadasNotificaciones==false)
                    menu_izq.cargar_notificaciones();

                // MovimientoAbrirIzq returns false from onFling, and the inherited callbacks also
                // return false by default. The touch is therefore not consumed, and DrawerLayout
                // still processes the event itself.
                return gestureDetector.onTouchEvent(event);
            }
        });
        boton_encabezado.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The header toggles the drawer by its own state, which a swipe or a tap outside
                // it also changes. abierto follows the header's and the message handler's moves.
                if (!drawer.isDrawerOpen(menuizq)) {
                    drawer.openDrawer(menuizq);
                    abierto = true;
                } else {
                    abierto = false;
                    drawer.closeDrawer(menuizq);
                }
            }

        });
    }
	
	
	private void declararVariables() {
        // The same preference store is read in onActivityResult to check ID_USUARIO.
        cp = new CPreferencias(this,MisPreferencias.NOMBREPREFERENCIAS);
        boton_encabezado = (LinearLayout) findViewById(R.id.boton_encabezado);
        //controlmenu izquierda
        menuizq = (RelativeLayout) findViewById(R.id.menuizquierda);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        //ASISTENTE
        asistente = (ImageView) findViewById(R.id.asistente);
        MuroFragment listado = new MuroFragment();
        Cnavegar objNavegar = new Cnavegar();

        // Cnavegar puts the wall list into the contenedor area under the tag "MuroFragment".
        objNavegar.RemplazarFragmento(R.id.contenedor, listado, "MuroFragment",fragment_manager);

        FragmentTransaction fmt1 = fragment_manager.beginTransaction();
        // The menu gets msgHandler, which control_handler has already set. If the two calls in
        // onCreate were swapped, it would get null.
        menu_izq = new MenuIzquierda(msgHandler,fragment_manager);
        fmt1.replace(R.id.menuizquierda, menu_izq, "MenuIzquierda");
        fmt1.commit();
	}
	
	
	private void control_handler() {
        // The null check keeps an existing handler, so a second call does not replace the one the
        // menu already holds.
        if (msgHandler == null)
        {
            msgHandler = new Handler()
            {
                @Override
                @SuppressLint("HandlerLeak")
				public void handleMessage(Message msg)
                {
                    if ((String)msg.obj == "TriggerTimeline")
                    {

                        // Closing the drawer from a menu message also clears abierto.
                        drawer.closeDrawer(menuizq);
                        abierto = false;


                    }

                }
            };
        }
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.control_muro, menu);
        // Returning true makes the inflated control_muro menu shown.
        return true;
    }

    /**
     * Gesture listener attached to the drawer; its onFling returns false, leaving flings unhandled
     * like the other callbacks it inherits.
     */
    class MovimientoAbrirIzq extends GestureDetector.SimpleOnGestureListener
	{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      
      // Every RESULT_OK return is checked, whatever the request code. If no ID_USUARIO remains
      // stored, MainActivity starts in a new task and this screen closes.
      if (resultCode == RESULT_OK)
      {
    	  if (cp.getString(MisPreferencias.ID_USUARIO) == null) {
			finish();
			Intent intent1 = new Intent(ControlMuro.this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			finish();
    	  }
      }
      // The super call still runs, so FragmentActivity can pass the result to a fragment that
      // started the request.
      super.onActivityResult(requestCode, resultCode, intent);
    }

}
