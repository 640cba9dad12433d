/*
 * Runs a sign-up screen that collects name, surname, phone, email, a password typed twice, gender
 * and a company, then registers the user through a web service. The company is either picked from
 * a spinner filled in the background by TraerListadoEmpresas or typed as free text. traerListado,
 * enviarRegistro and agregar are never called directly here: their names go as strings to
 * CallsWebServices.generarCookieThread, so renaming them breaks that link. Enviar_Registro posts
 * the form, and AddApp runs when the user accepts the existing-account dialog. Both save the
 * session in preferences and finish with RESULT_OK, returning email and password to the caller.
 */
package com.dradaren.b2b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Registro extends Activity
{
	/**
	 * spinner lists the loaded companies and spinner_sexo offers the two gender options.
	 */
	Spinner spinner, spinner_sexo;
	/**
	 * TraerListadoEmpresas fills this list, and the company spinner's listener indexes into it by
	 * position, so its order must match the spinner's entries.
	 */
	ArrayList<Empresa> empresas;
	/**
	 * empresaSeleccionada and sexo are written by listeners and read by Enviar_Registro. response
	 * and mensaje carry the server's error code and message from doInBackground to onPostExecute.
	 */
	String empresaSeleccionada, response, mensaje, sexo;
	EditText nombre, apellidos, telefono, correo, contrasenia, repetir_contrasenia, empresa;
	Button registrar;
	
    /**
     * Created in declararVariables and used by the tasks' onPostExecute to store the session.
     */
    CPreferencias cp;
    Utils utils = new Utils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow();
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_registro);
		// Must run before addSpinnerSexo and escuchadores, because both dereference the views
		// found here.
		declararVariables();
		addSpinnerSexo();
    	if(utils.comprobarConexion(Registro.this))
    	{
    		CallsWebServices.generarCookieThread(Registro.this, "com.dradaren.b2b.Registro","traerListado",Registro.this);
    	}
    	else
    		utils.mostrarMensaje(Registro.this, "comprobar_conexion");	
    	// The register listener is attached even when there is no connection, since the click
    	// re-checks connectivity itself.
    	escuchadores();
	}
	
	private void addSpinnerSexo() 
	{
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.hombre));
		list.add(getString(R.string.mujer));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Registro.this, R.layout.b2b_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_sexo.setAdapter(dataAdapter);
		spinner_sexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Compares against the same localized strings used to build the list, giving "1"
				// for the first option and "2" for the second. Any other text leaves sexo
				// unchanged.
				if(spinner_sexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.hombre)))
					sexo = "1";
				else if(spinner_sexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.mujer)))
					sexo = "2";
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
			
		});							
	    
	}
	
	private void escuchadores() 
	{
		registrar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A typed company overrides the spinner choice. Empty text keeps whatever the
				// spinner listener last set, which is null if the list never loaded.
				if(!empresa.getText().toString().equalsIgnoreCase(""))
					empresaSeleccionada = empresa.getText().toString();
				
				// Validation runs before the connectivity check, so invalid input is reported even
				// when offline.
				if(comprobacionFinal())
				{
		    	 	if(utils.comprobarConexion(Registro.this))
		    			CallsWebServices.generarCookieThread(Registro.this, "com.dradaren.b2b.Registro","enviarRegistro",Registro.this);
		        	else
		        		utils.mostrarMensaje(Registro.this, "comprobar_conexion");	
				}
			}
		});
	}

	/**
	 * Reached through generarCookieThread after a successful validation and connectivity check.
	 */
	public void enviarRegistro()
	{
		Enviar_Registro enviar_registro = new Enviar_Registro();
		enviar_registro.execute(Registro.this);
	}

	/**
	 * Returns true only when every check passes; the first failing check shows its message and
	 * stops. Both password fields empty gives "contrasenas_obligatoria", while one filled and one
	 * empty gives "coincidir_contrasenas". Company and gender are not checked here.
	 */
	public boolean comprobacionFinal()
	{
		boolean correcto = false;
		if(contrasenia.getText().toString().equals("") && repetir_contrasenia.getText().toString().equals(""))
			utils.mostrarMensaje(Registro.this, "contrasenas_obligatoria");
		else if(!contrasenia.getText().toString().equals(repetir_contrasenia.getText().toString()))
			utils.mostrarMensaje(Registro.this, "coincidir_contrasenas");
		else
		{
			// The * also matches an empty string, so an empty phone passes this format check and
			// is caught later by the "telefono_vacio" branch.
			String regexStr = "^[0-9]*$";
			if(!telefono.getText().toString().matches(regexStr))
				utils.mostrarMensaje(Registro.this, "formato_movil");
			else if(!utils.checkEmail(correo.getText().toString()))
				utils.mostrarMensaje(Registro.this, "formato_email");
			else if(nombre.getText().toString().matches(""))
			    utils.mostrarMensaje(Registro.this, "nombre_vacio");
			else if(telefono.getText().toString().matches(""))
				utils.mostrarMensaje(Registro.this, "telefono_vacio");
			else if(apellidos.getText().toString().matches(""))
				utils.mostrarMensaje(Registro.this, "apellidos_vacio");
			else if(correo.getText().toString().matches(""))
				utils.mostrarMensaje(Registro.this, "email_vacio");
			else
				correcto = true;
		}
		return correcto;
	}
	
	/**
	 * Reached through generarCookieThread when the user accepts the existing-account dialog.
	 */
	public void agregar()
	{
		AddApp add=new AddApp();
		add.execute();
	}
	

	private void declararVariables() 
	{
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner_sexo = (Spinner) findViewById(R.id.spinner_sexo);
		cp = new CPreferencias(Registro.this, MisPreferencias.NOMBREPREFERENCIAS);
		nombre = (EditText) findViewById(R.id.nombre);
		apellidos = (EditText) findViewById(R.id.apellidos);
		telefono = (EditText) findViewById(R.id.telefono);
		correo = (EditText) findViewById(R.id.correo);
		contrasenia = (EditText) findViewById(R.id.contrasenia);
		repetir_contrasenia = (EditText) findViewById(R.id.repetir_contrasenia);
		empresa = (EditText) findViewById(R.id.empresa);
		registrar = (Button) findViewById(R.id.registrar);
	}


	/**
	 * Reached through generarCookieThread from onCreate once a connection is confirmed.
	 */
	public void traerListado() 
	{
		TraerListadoEmpresas traerListadoEmpresas = new TraerListadoEmpresas();
		traerListadoEmpresas.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.registro, menu);
		return true;
	}
	
	public class TraerListadoEmpresas extends AsyncTask<String, Void, ArrayList<Empresa>> 
	{
		@Override
		protected void onPreExecute() 
		{

		}

		@Override
		protected ArrayList<Empresa> doInBackground(String... params)
		{
			// Replaces the shared field from the background thread; the same list object is
			// returned and later read by the spinner listener.
			empresas = new ArrayList<Empresa>();
			try
			{
				CallsWebServices.getInstance();
				JSONArray jsonArray = CallsWebServices.getTOjsonCodeIgniter(Registro.this, Enumerados.UrlApiCodeIgniter+"/empresa/getListB2b");	
				if(jsonArray!=null)
				{
					for (int i=0; i<jsonArray.length();i++)
					{
						// A missing key makes getString throw, and the catch below then discards
						// the whole list and returns null.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Empresa item = new Empresa();
						item.setId(jsonObject.getString("id"));
						item.setNombre(jsonObject.getString("nombre"));
						item.setDireccion(jsonObject.getString("direccion"));
						empresas.add(item);
					}
				}
				else
					return null;
			}
			catch (Exception e)
			{
				return null;
			} 	
	
			return empresas;
		}

		@Override
		protected void onPostExecute(ArrayList<Empresa> resultado) 
		{
			// Null means a failed call or a parse error. An empty JSON array still gives an empty
			// spinner and no message.
			if(resultado!=null)
			{
				addItemsOnSpinner(resultado);
			}
			else
				utils.mostrarMensaje(Registro.this, "error");
		}
	}

	/**
	 * Builds spinner labels in the same order as resultado. resultado is the same list as
	 * empresas, so spinner position i maps to empresas.get(i).
	 */
	public void addItemsOnSpinner(ArrayList<Empresa> resultado) 
	{
		List<String> list = new ArrayList<String>();

		for (Empresa n  : resultado) 
		{
			list.add(n.getNombre());
		}
		  
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Registro.this, R.layout.b2b_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	
		final ArrayList<Object> datos = new ArrayList<Object>();
	
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Stores the company's name, not its id, and that name is what Enviar_Registro
				// sends.
				empresaSeleccionada = empresas.get(position).getNombre();
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});							
	}
	
	/**
	 * Posts only the form's email with terminal "2" and appid "2" to login/addAppid. It succeeds
	 * only when response.result equals "OK", ignoring case.
	 */
	private class AddApp extends AsyncTask<Void, Void, JSONObject> {
		ProgressDialog dialog_ce;
	
		@Override
		protected void onPreExecute() {
			if (Registro.this != null) {
				// onPreExecute already runs on the UI thread, so the Runnable executes at once and
				// dialog_ce exists before onPostExecute dismisses it.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog_ce = new ProgressDialog(Registro.this);
						dialog_ce
						 .setMessage(Registro.this.getString(R.string.cargando));
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);
						dialog_ce.show();
					}
				});
			}
		}
	
		@Override
		protected JSONObject doInBackground(Void... unused) {
				CPreferencias cp = new CPreferencias(Registro.this,
				 MisPreferencias.NOMBREPREFERENCIAS);
	
				JSONObject jsonObject = null; 
	
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("email", correo.getText()
				 .toString()));
				data.add(new BasicNameValuePair("terminal", "2"));
				data.add(new BasicNameValuePair("appid", "2"));
	
			try {
					CallsWebServices.getInstance();
					jsonObject = CallsWebServices.postTOjsonCodeIgniterDataResponse(Registro.this, Enumerados.UrlApiCodeIgniter+"/login/addAppid", data);
			
					// A null reply, a non-OK result or any exception, including a missing
					// "response" object, leads to the null return below.
					if (jsonObject != null) {
						if (jsonObject.getJSONObject("response").getString("result")
								.equalsIgnoreCase("OK")) {
					
							return jsonObject;
						}
					}
				} catch (Exception e) {
	
		}
			
				return null;
			}
	
			@Override
			protected void onPostExecute(JSONObject resultado) {
				// Depends on dialog_ce having been created in onPreExecute.
				dialog_ce.dismiss();
	
				// On success, marks the user as logged in, stores profile fields and password from
				// the form, and returns email and password to the calling activity.
				if (resultado != null) {
					// Agregamos los datos a las preferencias de session
					cp.setBoolean(MisPreferencias.LOGIN, true);
					
					cp.setString(MisPreferencias.NOMBRE_USUARIO,
					 nombre.getText().toString());
					cp.setString(MisPreferencias.APELLIDOS,
					 apellidos.getText().toString());
					cp.setString(MisPreferencias.CONTRASENA, contrasenia.getText()
					 .toString());
					cp.setString(MisPreferencias.EMAIL,
					 correo.getText().toString());
	
					Intent data = new Intent();
					Bundle b = new Bundle();
					b.putString("contrasenia", contrasenia.getText().toString());
					b.putString("correo", correo.getText().toString());
	
					data.putExtras(b);
					setResult(Activity.RESULT_OK, data);
	
					finish();
		}
				else
					utils.mostrarMensaje(Registro.this, "error");
	}
	}
	
	/**
	 * Posts the whole registration form to login/signUpB2b.
	 */
	private class Enviar_Registro extends AsyncTask<Context, Void, JSONObject> 
	{
	    ProgressDialog dialog_ce;

	    @Override
	    protected void onPreExecute() 
	    {
	        if (Registro.this != null) 
	        {
	            runOnUiThread(new Runnable() 
	            {
	                public void run() 
	                {
	                	dialog_ce = new ProgressDialog(Registro.this);
	                    dialog_ce.setMessage(Registro.this.getResources().getString(R.string.cargando));
	                    dialog_ce.setIndeterminate(true);
	                    dialog_ce.setCancelable(true);
	                    dialog_ce.show();
	                }
	            });
	        }

	    }

	    @Override
	    protected JSONObject doInBackground(final Context... params) 
	    {
	    		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
	    		data.add(new BasicNameValuePair("nombre", nombre.getText().toString()));
	    		data.add(new BasicNameValuePair("apellido", apellidos.getText().toString()));
	    		data.add(new BasicNameValuePair("email", correo.getText().toString()));
	    		data.add(new BasicNameValuePair("pwd", contrasenia.getText().toString()));
	    		data.add(new BasicNameValuePair("empresa", empresaSeleccionada));
	    		data.add(new BasicNameValuePair("telefono", telefono.getText().toString()));
	    		data.add(new BasicNameValuePair("appid", "2"));
	    		data.add(new BasicNameValuePair("sexo", sexo));
	    			
	        JSONObject jsonObject = null;
	        // Clears any code left from an earlier attempt so onPostExecute cannot act on a stale
	        // error.
	        response = null;
	        try 
	        {
	        	CallsWebServices.getInstance();
	        	jsonObject = CallsWebServices.postTOjsonCodeIgniterDataResponse(Registro.this, Enumerados.UrlApiCodeIgniter+"/login/signUpB2b", data);
			    
			    if (jsonObject != null) 
			    {
			    	// Only "KO" counts as failure; any other result keeps the object and is
			    	// treated as success. For example,
			    	// {"response":{"result":"KO","code":"-1","message":"m"}} sets response to "-1"
			    	// and mensaje to "m" and returns null.
			    	if (jsonObject.getJSONObject("response").getString("result").equalsIgnoreCase("KO"))
			    	{
			    		response = jsonObject.getJSONObject("response").getString("code");
			    		mensaje = jsonObject.getJSONObject("response").getString("message");
		    	    	jsonObject = null;
			    	}						
			    }
	        } 
	        catch (Exception e) 
	        {
	        	// Network or parse failures return null; response stays null unless the exception
	        	// came after the code was read.
	        	return null;
	        }
	        
	        return jsonObject;
	    }

	    @Override
	    protected void onPostExecute(JSONObject resultado) 
	    {
			dialog_ce.dismiss();

			// Same session saving and result handling as AddApp's onPostExecute.
			if (resultado!= null) 
			{
				cp.setBoolean(MisPreferencias.LOGIN, true);
				cp.setString(MisPreferencias.NOMBRE_USUARIO, nombre.getText().toString());
				cp.setString(MisPreferencias.APELLIDOS, apellidos.getText().toString());
				cp.setString(MisPreferencias.CONTRASENA, contrasenia.getText().toString());
				cp.setString(MisPreferencias.EMAIL,correo.getText().toString());
	
				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putString("contrasenia", contrasenia.getText().toString());
				b.putString("correo", correo.getText().toString());
	
				data.putExtras(b);
				setResult(Activity.RESULT_OK, data);
				finish();
		    } 
			else
			{
				// A null response here means the call or parsing failed rather than the server
				// rejecting the data.
				if(response==null)
					utils.mostrarMensaje(Registro.this, "error");
				else
				{
					// Codes "1" and "-2" show the server's message as a toast, "-1" opens the
					// existing-account dialog, and any other code shows nothing.
					if(response.equalsIgnoreCase("1") || response.equalsIgnoreCase("-2"))
					{
						Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
					}
					if(response.equalsIgnoreCase("-1"))
					{
						AlertDialog.Builder MyDialog = new AlertDialog.Builder(Registro.this);
						MyDialog.setTitle(getString(R.string.cuenta_existe));
						MyDialog.setMessage(mensaje);
						MyDialog.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{ 		
								// Accepting starts agregar, which runs AddApp for the same email.
								CallsWebServices.generarCookieThread(Registro.this, "com.dradaren.b2b.Registro","agregar",Registro.this);
							}
						});
						// Declining just closes the dialog and leaves the form as filled.
						MyDialog.setNegativeButton(getString(R.string.no),  new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
							}
						});
						MyDialog.show();

					}
					
				}
			}
	    }
	}
}
