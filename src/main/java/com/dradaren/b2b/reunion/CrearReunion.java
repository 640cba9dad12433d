/*
 * Screen for requesting a new meeting with a company. It loads the company list into a spinner,
 * lets the user pick a day from a calendar dialog and an hour from a time picker, and posts the
 * form to the server. onCreate binds views and listeners, then, when a connection exists, asks
 * CallsWebServices.generarCookieThread to run traerListado, which starts TraerListadoEmpresas. The
 * save button does the same with enviarReunion and EnviarReunion once comprobar passes. The fields
 * empresas, idEmpresa, dia and hora are shared between the listeners and the two background tasks.
 */
package com.dradaren.b2b.reunion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.utils.calendar.CalendarAdapter;
import com.dradaren.utils.calendar.CalendarDialog;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.webServices.CallsWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrearReunion extends Activity {
	LinearLayout encabezado;
	Spinner spinner;
	ArrayList<Empresa> empresas;
	EditText titulo;
	EditText detalle;
	RelativeLayout guardar;
	Utils utils = new Utils();
	/**
	 * Hour used by the past-date check. "00" means not chosen yet, and comprobarPasadoFecha then
	 * overwrites it with the current hour plus one. The time picker stores the hour unpadded, e.g.
	 * 9 becomes "9".
	 */
	String hora = "00";
	int hour;
    int minute;
	/**
	 * Id of the company picked in the spinner; stays null until the spinner reports a selection.
	 */
	String idEmpresa;
	Button hora_edit;
	Button fecha;
	/**
	 * Chosen day in yyyy-MM-dd form. It is set only when a calendar pick passes
	 * comprobarPasadoFecha, and EnviarReunion posts it as is.
	 */
	String dia;
	private CalendarDialog calendario;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_crear_reunion);
		
		
		// declararVariables creates the views and the calendar that escuchadores attaches
		// listeners to, so this order must be kept.
		declararVariables();
		escuchadores();
		
		if(utils.comprobarConexion(this)){
    		// The strings name this class and its public method traerListado, with this instance
    		// passed as the target.
    		CallsWebServices.generarCookieThread(this, "com.dradaren.b2b.reunion.CrearReunion", "traerListado", this);
    	}else{
    		utils.mostrarMensaje(this, "comprobar_conexion");
    	}
		
	}
	
	public void traerListado(){
		TraerListadoEmpresas traer = new TraerListadoEmpresas();
		traer.execute();
	}
	public void enviarReunion(){
		EnviarReunion traer = new EnviarReunion();
		traer.execute();
	}

	private void escuchadores() {
		guardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comprobar()){
					if(utils.comprobarConexion(CrearReunion.this)){
				   		CallsWebServices.generarCookieThread(CrearReunion.this, "com.dradaren.b2b.reunion.CrearReunion", "enviarReunion", CrearReunion.this);
				   	}else{
				   		utils.mostrarMensaje(CrearReunion.this, "comprobar_conexion");
				   	}
				}
				
			}
		});
		
		hora_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("deprecation")
				Dialog dialog = new TimePickerDialog(CrearReunion.this, timePickerListener, hour, minute,false);
                dialog.show();
				
			}
		});
		
		// Returning false leaves the event unconsumed, so the button still gets its normal touch
		// handling after the calendar is shown.
		fecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				calendario.mostrar();
				return false;
			}
		});
		
		//Escuchador calendario
		calendario.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				Log.v("DIAA", selectedGridDate);
				// The first dash-separated part is the day of month (dd-MM-yyyy), as the checks
				// below show.
				String[] separatedTime = selectedGridDate.split("-");
				// Leading zeros are stripped before parsing, e.g. "09" becomes "9" and then 9.
				String gridvalueString = separatedTime[0].replaceFirst("^0*",""); 
				int gridvalue = Integer.parseInt(gridvalueString);
				
				// Day cells from the neighbouring months fill the grid's edges. A high day number
				// in the first eight cells, e.g. 30 at position 3, belongs to the previous month.
				// A low one past position 28, e.g. 2 at position 33, belongs to the next month.
				// The calendar moves there before the selection is applied.
				if ((gridvalue > 10) && (position < 8)) {
					calendario.setPreviousMonth();
					calendario.refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					calendario.setNextMonth();
					calendario.refreshCalendar();
				}
				
				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				calendario.ventana.dismiss();
				// Only a day and hour later than now is accepted; otherwise the button text and
				// dia keep their earlier values.
				if (comprobarPasadoFecha(separatedTime[0], separatedTime[1], separatedTime[2])) {
					fecha.setText(selectedGridDate);
					// Reorders the dd, MM and yyyy parts into yyyy-MM-dd, the form the server
					// receives.
					dia = separatedTime[2] + "-" + separatedTime[1] + "-" + separatedTime[0] ;
				}
			}
		});
			
	}
	
	
	/**
	 * Checks titulo, fecha and the hour button text in that order, and shows the message for the
	 * first empty one only. detalle and the spinner choice are not checked here.
	 */
	protected boolean comprobar(){
		boolean ok = false;
		if(titulo.getText().toString().equalsIgnoreCase("")){
			utils.mostrarMensaje(this, "debe_titulo");
		}else if(fecha.getText().toString().equalsIgnoreCase("")){
			utils.mostrarMensaje(this, "debe_fecha");
		}else if(hora_edit.getText().toString().equalsIgnoreCase("")){
			utils.mostrarMensaje(this, "debe_hora");
		}else{
			ok = true;
		}
		return ok;
	}
	
	@SuppressLint("SimpleDateFormat") 
	protected boolean comprobarPasadoFecha(String dia, String mes, String anio) {
		boolean ok = false;
		Date actual = new Date();
		Log.v("Reservas.actual", actual.toString());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date seleccionado = null;
		try {
			hora = hora.equalsIgnoreCase("00")?String.valueOf(actual.getHours() + 1):hora;
			seleccionado = sdf.parse(anio + "-" + mes + "-" + dia + " "+ hora + ":00:00");
			if (seleccionado.after(actual)) {
				ok = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	private void declararVariables() {
		encabezado = (LinearLayout) findViewById(R.id.encabezado);
		spinner = (Spinner) findViewById(R.id.spinner);
		titulo = (EditText) findViewById(R.id.titulo);
		detalle = (EditText) findViewById(R.id.detalle);
		guardar = (RelativeLayout) findViewById(R.id.guardar);
	 	hora_edit = (Button) findViewById(R.id.hora);
	 	fecha = (Button) findViewById(R.id.fecha);
		
		
		EncabezadoB2b encal = new EncabezadoB2b(this);
		encal.titulo.setText(getString(R.string.crear_reunión));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		encabezado.addView(encal);
		
		calendario = new CalendarDialog(this);
    	calendario.cargar(R.drawable.calendar_cel_selectl_medio, R.drawable.calendar_cell_medio, getResources().getColor(R.color.gris_smallshi), getResources().getColor(R.color.blanco));

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.crear_reunion, menu);
		return true;
	}
	
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new 
            TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // The unpadded hour feeds later past-date checks, while the button text set below is
            // what EnviarReunion sends as the hour.
            hora = String.valueOf(selectedHour);
            minute = selectedMinute;
            // show the selected time on the button
            hora_edit.setText(new StringBuilder().append(pad(selectedHour)).append(":").append(pad(minute)));
        }
	};
	
	/**
	 * Left-pads single digits with a zero for the hour button text: 7 gives "07", 12 gives "12".
	 */
	private static String pad(int c) {
		return c>=10?String.valueOf(c):"0" + String.valueOf(c);
	}
	
	/**
	 * Returns null when the request or the JSON fails, so onPostExecute shows the error.
	 */
	public class TraerListadoEmpresas extends AsyncTask<String, Void, ArrayList<Empresa>>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected ArrayList<Empresa> doInBackground(String... params) {
			// The field is replaced before the request, and the spinner listener later indexes
			// this same list by position.
			empresas = new ArrayList<Empresa>();
			try{
	    		 CallsWebServices.getInstance();
		         // Each element must carry id, nombre and direccion. A missing key throws and
		         // the catch below returns null.
		         JSONArray json = CallsWebServices.getTOjsonCodeIgniter(CrearReunion.this, Enumerados.UrlApiCodeIgniter + "/empresa/getListB2b");    
		         // A null response and any exception both give null, which onPostExecute turns
		         // into the error message.
		         if (json != null) {
		        	 for (int i = 0; i < json.length(); i++) {
		        		 JSONObject e = json.getJSONObject(i);
		        		 Empresa item = new Empresa();
			        	 item.setId(e.getString("id"));
				         item.setNombre(e.getString("nombre"));
				         item.setDireccion(e.getString("direccion"));
				         empresas.add(item);
		        	 }
		         }else{
		        	 return null;
		         }
			}
			catch(Exception e)
			{
				return null;
			}
			return empresas;
		}
		@Override
		protected void onPostExecute(ArrayList<Empresa> resultado) {
			if (resultado != null) {
				addItemsOnSpinner(resultado);
			}else{
				utils.mostrarMensaje(CrearReunion.this, "error");
			}
		}	
	}
	
	/**
	 * Shows the company names in the same order as empresas, so a spinner position maps straight
	 * to the company whose id becomes idEmpresa.
	 */
	public void addItemsOnSpinner(ArrayList<Empresa> resultado) {

		List<String> list = new ArrayList<String>();
		for (Empresa n : resultado) {
			list.add(n.getNombre());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.b2b_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		
		final ArrayList<String> empreId = new ArrayList<String>();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				idEmpresa = empresas.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				

			}

		});
	}
	
	/**
	 * Posts the form and reports success only when the reply's response.result equals OK, ignoring
	 * case.
	 */
	public class EnviarReunion extends AsyncTask<String, Void, Boolean>{
		ProgressDialog dialog_ce;
		boolean ok = false;
		@Override
		protected void onPreExecute() {
			if(CrearReunion.this != null){
				CrearReunion.this.runOnUiThread(new Runnable() {
					 public void run() {
						 dialog_ce = new ProgressDialog(CrearReunion.this);
						 dialog_ce.setMessage(getString(R.string.creando_reunion));
						 dialog_ce.setIndeterminate(true);
						 dialog_ce.setCancelable(true);
						 dialog_ce.show(); 
					}
				});
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject jsonResp = null;
			try{
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("tiendaid", idEmpresa));
				// Sends the button text as shown, padded as HH:mm, not the hora field.
				data.add(new BasicNameValuePair("hora", hora_edit.getText().toString()));
				data.add(new BasicNameValuePair("dia", dia));
				data.add(new BasicNameValuePair("titulo", titulo.getText().toString()));
				data.add(new BasicNameValuePair("detalle", detalle.getText().toString()));
				CallsWebServices.getInstance();
				jsonResp = 	CallsWebServices.postTOjsonCodeIgniterDataResponse(CrearReunion.this, Enumerados.UrlApiCodeIgniter + "/reunion/newReunion", data);
		        if (jsonResp == null) {
					ok = false;
					// Returning null here instead of false still lands in the error branch,
					// because onPostExecute checks for null first.
					return null;
				}else{
					if(jsonResp.getJSONObject("response").getString("result").equalsIgnoreCase("OK")){
						ok = true;
					}else{
						ok = false;
					}
				}
			}
			catch(Exception e)
			{
				
			}
			// An exception leaves ok at false, because ok is only assigned after the last call
			// that can throw.
			return ok;
		}
		@Override
		protected void onPostExecute(Boolean resultado) {
			if (dialog_ce != null) {
				dialog_ce.dismiss();
			}
			// On success a dialog is shown and its OK button closes this screen; any other result
			// shows the error message and keeps the form open.
			if (resultado != null && resultado) {
				AlertDialog.Builder myDialog = new AlertDialog.Builder(CrearReunion.this);
		    	myDialog.setTitle(getString(R.string.solicitud_reunion));
		    	myDialog.setMessage(getString(R.string.pendiente_reunion));
		    	myDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface arg0, int arg1) {
		    			finish();
		    		}
		    	});
		    	myDialog.show();
			}else{
				utils.mostrarMensaje(CrearReunion.this, "error");
			}
		}	
	}

}
