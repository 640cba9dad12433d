/*
 * Logs a user in against a remote login endpoint and, on success, saves the returned profile in
 * preferences and opens the wall screen. The login task is reached through comprobarAsyntask,
 * which comprobarContrasena names as a string to CallsWebServices.generarCookieThread together
 * with this instance. Comprobar_Contrasena posts the credentials in the background, then either
 * fills the profile through rellenarRespuesta or reacts to the server's error code. For code "13"
 * it offers AddApp, which links the app to the account and then reruns the login. For code "14" it
 * offers to resend a validation email before returning to Login. The outer fields are shared
 * state: the background thread writes the error code, message and profile values, and the UI
 * thread reads them afterwards.
 */
package com.dradaren.b2b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.utils.objetosSmallshi.Tag;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.preferencias.ObjectSerializer;
import com.dradaren.utils.webServices.CallsWebServices;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComprobarContrasena {
	private String TAG = "ComprobarContrasena";
	Activity activity;
	/**
	 * Holds the server's "code" when the login answer is "KO"; it stays null when no KO answer
	 * arrived, and onPostExecute uses that to pick a generic error over code-specific handling.
	 */
	String response;
	Utils utils;
	SQLiteDatabase db;
	String email;
	String contrasenia;
	String token;
	String idGoogle;
	/**
	 * Compared with Enumerados.COMPROBAR_CONTRASENA_LOGIN in rellenarRespuesta to decide whether
	 * Login.ocultar is called.
	 */
	int clase;
	private SQLiteDatabase database;
	
	String id_usuario;
	String minombre;
	String apellidos;
	ArrayList<Tag> tags;
	/**
	 * Server message from a KO answer, shown in the toast and in the code 13 dialog.
	 */
	String mensaje;
	String avatar;
	String empresa;
	String calle;
	String numero;
	String ciudad;
	String titulacion;
	String telefono;
	String experiencia;
	String curriculum;
	String validado;
	String imagen;
	String direccion;
	
	

	public ComprobarContrasena(Activity activity, String email, String contrasenia, String token,
			String idGoogle, int clase) {
		
		this.activity = activity;
		
		this.email = email;
		this.contrasenia = contrasenia;
		this.token = token;
		this.idGoogle = idGoogle;
		this.clase = clase;
		

		utils = new Utils();

		// Opens the "FavoritosBD" database in private mode, creating it if it does not exist yet.
		db = activity
				.openOrCreateDatabase("FavoritosBD", Context.MODE_PRIVATE,
						null);

	}

	

	/**
	 * A request is started only when utils.comprobarConexion reports a connection; otherwise the
	 * "comprobar_conexion" message is shown and nothing is sent.
	 */
	public void comprobarContrasena() {
		if (utils.comprobarConexion(activity)) {
			CallsWebServices.generarCookieThread(activity,"com.dradaren.b2b.ComprobarContrasena", "comprobarAsyntask",this);

		} else {
			utils.mostrarMensaje(activity, "comprobar_conexion");
		}

	}

	
	/**
	 * Named as the string "agregar" in the code 13 dialog.
	 */
	public void agregar() {

		AddApp add = new AddApp();
		add.execute();
	}
	
	
	public void comprobarAsyntask() {

		Comprobar_Contrasena comprobar = new Comprobar_Contrasena();
		comprobar.execute();

	}

	
	/**
	 * Links appid "2" to the account for this email; if the server answers OK, the login is tried
	 * again.
	 */
	private class AddApp extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			if(activity != null){
			// The progress dialog is built inside runOnUiThread, and onPostExecute dismisses it.
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
													
							dialog_ce = new  ProgressDialog(activity);
							dialog_ce.setMessage(activity.getString(R.string.cargando));
							dialog_ce.setIndeterminate(true);
							dialog_ce.setCancelable(true);
							dialog_ce.show();
													
						}
					});
			}
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			ArrayList<NameValuePair> data = null;
			JSONObject json = null;

			CPreferencias cp = new CPreferencias(activity,
					MisPreferencias.NOMBREPREFERENCIAS);

			
			data = new ArrayList<NameValuePair>();
			// Sends terminal and appid "2", the same values the login request uses.
			data.add(new BasicNameValuePair(
				"email", email));
			data.add(new BasicNameValuePair(
				"terminal", "2"));
			data.add(new BasicNameValuePair(
				"appid", "2"));

			try {

				CallsWebServices.getInstance();
				json = CallsWebServices.postTOjsonCodeIgniterDataResponse(
						activity,
						Enumerados.UrlApiCodeIgniter + "/login/addAppid", data);

				// The task succeeds only when response.result equals "OK", ignoring case. Any
				// other result, a null reply, or an exception such as a missing "response" key
				// yields null.
				if(json != null){	
					String confirm = json.getJSONObject("response").getString("result");
					
					if(confirm.equalsIgnoreCase("OK")){
							return json;							
					}else{
						return null;
					}
					
				}


			} catch (Exception e) {
				return null;
			}

			return null;

		}

		ProgressDialog dialog_ce;

		@Override
		protected void onPostExecute(JSONObject resultado) {
			
			// The dialog is dismissed before branching, so it closes on both success and failure.
			dialog_ce.dismiss();

			if (resultado != null) {
				
			// A successful link repeats the whole login, including the connection check.
			comprobarContrasena();
				
				

			} else {
				utils.mostrarMensaje(activity, "error");
			}
			
		}

	}
	
	
	/**
	 * Performs the login request; on failure its result is null, and the response and mensaje
	 * fields explain why.
	 */
	private class Comprobar_Contrasena extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONArray doInBackground(Void... arg0) {
			ArrayList<NameValuePair> data;
			JSONArray json = null;
			JSONObject jsonResp = null;

			data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair(
				"email", email));

			data.add(new BasicNameValuePair(
					"pwd", contrasenia));
			
			data.add(new BasicNameValuePair(
					"appid", "2"));
			
			data.add(new BasicNameValuePair(
					"terminal", "2"));
			
			data.add(new BasicNameValuePair(
					"token", token));
			
			data.add(new BasicNameValuePair(
					"gcmcode",idGoogle));
			
			data.add(new BasicNameValuePair(
				"pwd", contrasenia));

			data.add(new BasicNameValuePair(
					"language", Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry()));

			try {
				CallsWebServices.getInstance();
				jsonResp = CallsWebServices.postTOjsonCodeIgniterDataResponse(
						activity,
						Enumerados.UrlApiCodeIgniter + "/login/logInB2b",
						data);

				// A "KO" result stores the code and message and returns null. Any other result
				// returns the "data" array. A null reply or a JSONException also returns null,
				// with response still null.
				if (jsonResp != null) {
					String confirm = jsonResp.getJSONObject("response").getString("result");
					
					if(confirm.equalsIgnoreCase("KO")){
						response = jsonResp.getJSONObject("response").getString("code");
						mensaje = jsonResp.getJSONObject("response").getString("message");
					}else{
						
						json = jsonResp.getJSONArray("data");

					}
					

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;

		}

		@Override
		protected void onPostExecute(JSONArray resultado) {

			if (resultado != null) {

				rellenarRespuesta(resultado);

			} else {

				if (response == null) {
					utils.mostrarMensaje(activity, "error");
				} else {

                    // mensaje is shown for every KO code, including 13 and 14, before the
                    // code-specific handling below.
                    Toast.makeText(activity.getApplicationContext(), mensaje,
                            Toast.LENGTH_SHORT).show();
					if (response.equalsIgnoreCase("1")
							|| response.equalsIgnoreCase("-2")) {
						
						
						Toast.makeText(activity.getApplicationContext(), mensaje,
								Toast.LENGTH_SHORT).show();

						
					}
					
					// Code 13: "Yes" starts agregar through generarCookieThread on the outer
					// instance; "No" only closes the dialog.
					if(response.equalsIgnoreCase("13")){                                            

                            AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
                            myDialog.setTitle(activity.getString(R.string.cuenta_existe));
                            myDialog.setMessage(mensaje);

                            myDialog.setPositiveButton(activity.getString(R.string.si), new DialogInterface.OnClickListener() {

                                  public void onClick(DialogInterface arg0, int arg1) {
                                	  
                                	  CallsWebServices.generarCookieThread(activity,"com.dradaren.b2b.ComprobarContrasena", "agregar",ComprobarContrasena.this);


                                }
                            });

                            myDialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {

                                  public void onClick(DialogInterface arg0, int arg1) {
                                	  
                                }
                            });

                            myDialog.show();
						}
					if(response.equalsIgnoreCase("14")){
                            dialogNoValidado();
					}
				}

			}
		}
		
		/**
		 * The OK button requests enviarCorreo on this task instance only when a connection exists.
		 * It then opens Login in either case.
		 */
		public void dialogNoValidado () {
		
                            AlertDialog.Builder myDialog = new AlertDialog.Builder(activity);
                            myDialog.setTitle(activity.getString(R.string.error));
                            myDialog.setMessage(R.string.no_validate);

                            myDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                  public void onClick(DialogInterface arg0, int arg1) {
                                
                            		if (utils.comprobarConexion(activity)) {
                            			CallsWebServices.generarCookieThread(activity,"com.dradaren.b2b.ComprobarContrasena$Comprobar_Contrasena", "enviarCorreo", Comprobar_Contrasena.this);

                            		} else {
                            			utils.mostrarMensaje(activity, "comprobar_conexion");
                            		}
                                	
                                

                                	abrirLogin();

                                }
                            });
                          

                            myDialog.show();
		
		}
		
		public void enviarCorreo(){
			
			EnviarMailValidacion env = new EnviarMailValidacion();
    		env.execute();
		}

		/**
		 * FLAG_ACTIVITY_CLEAR_TOP together with finish() returns the user to the login screen
		 * instead of stacking it on the current one.
		 */
		public void abrirLogin() {

			Intent intent = new Intent(activity, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									
			activity.startActivity(intent);
			activity.finish();

		}

		public void abrirMuro() {

			Intent intent = new Intent(activity, ControlMuro.class);

			activity.startActivity(intent);
			activity.finish();

		}

		/**
		 * Se rellenan los datos del usuario.
		 **/
		public void rellenar_datos_usuario() {

			// Writes LOGIN true and the profile gathered by rellenarRespuesta. Values the response
			// did not supply stay null and are stored as null. The DIRECCION key receives calle.
			CPreferencias cp = new CPreferencias(activity,
					MisPreferencias.NOMBREPREFERENCIAS);

			cp.setBoolean(MisPreferencias.LOGIN, true);
			cp.setString(MisPreferencias.ID_USUARIO, id_usuario);
			cp.setString(MisPreferencias.EMAIL, email);
			cp.setString(MisPreferencias.CONTRASENA, contrasenia);
			cp.setString(MisPreferencias.NOMBRE_USUARIO, minombre);
			cp.setString(MisPreferencias.AVATAR, avatar);
			cp.setString(MisPreferencias.EMPRESA, empresa);
			cp.setString(MisPreferencias.DIRECCION, calle);
			cp.setString(MisPreferencias.NUMERO, numero);
			cp.setString(MisPreferencias.CIUDAD, ciudad);
			cp.setString(MisPreferencias.TITULACION, titulacion);
			cp.setString(MisPreferencias.EXPERIENCIA, experiencia);
			cp.setString(MisPreferencias.APELLIDOS, apellidos);
			cp.setString(MisPreferencias.CURRICULUM, curriculum);
			cp.setString(MisPreferencias.TELEFONO, telefono);
			cp.setString(MisPreferencias.URLAplicacion, Enumerados.IpBs2);
			cp.setString(MisPreferencias.URLAplicacionBusiness, Enumerados.IpBs2Restaurante);
			cp.setString(MisPreferencias.VALIDADO, validado);
			cp.setString(MisPreferencias.URLEncabezado, Enumerados.UrlEncabezado);
			
			

		}

		/**
		 * Only the first element of the data array is read as the user.
		 */
		public void rellenarRespuesta(JSONArray resultado) {
			
		
			
			// Login.ocultar is called only when this check was started from the login screen.
			if(clase == Enumerados.COMPROBAR_CONTRASENA_LOGIN){
				Login.ocultar();
			}
			
			try {

				JSONObject usuario = resultado.getJSONObject(0);

				id_usuario = usuario.getString("id");
				minombre = usuario.getString("name");
				apellidos = usuario.getString("username");
				validado = usuario.getString("activation");
				
				JSONObject  datosb2b = null;
				
				// "b2b" is optional. With several entries each one overwrites the fields, so the
				// last entry wins. A missing key inside an entry throws JSONException, which skips
				// everything after it, including opening the wall.
				JSONArray matrizb2b=usuario.optJSONArray("b2b");
				if (matrizb2b != null) {

					int len = matrizb2b.length();
					
					
					
					for (int i = 0; i < len; i++) {

						datosb2b = matrizb2b.getJSONObject(i);

						empresa = datosb2b.getString("empresa");
						avatar = datosb2b.getString("thumb");
						calle = datosb2b.getString("calle");
						numero = datosb2b.getString("numero");
						ciudad = datosb2b.getString("ciudad");
						titulacion = datosb2b.getString("titulacion");
						experiencia = datosb2b.getString("experiencia");
						

					}
				}
				
				
				
				// "tags" is required: getJSONArray throws when it is absent. Each element becomes
				// a Tag with id "0" and the element's text.
				JSONArray matrizTag=usuario.getJSONArray("tags");
				if (matrizTag != null) {

					int len = matrizTag.length();
					tags = new ArrayList<Tag>();
										
					for (int i = 0; i < len; i++) {

						
						Tag tag = new Tag("0",matrizTag.get(i).toString());

						tags.add(tag);

					}
				}
				
				
				
				
				
				JSONObject  datoscv = null;
				
				// "cv" and "app" below are optional like "b2b", and the last entry of each wins.
				JSONArray matrizCurriculum=usuario.optJSONArray("cv");
				if (matrizCurriculum != null) {

					int len = matrizCurriculum.length();
				
					for (int i = 0; i < len; i++) {

						datoscv = matrizCurriculum.getJSONObject(i);
						
						curriculum = datoscv.getString("curriculum");

						

					}
				}
				
				
				
				
				JSONObject  datoscapp = null;
				
				JSONArray matrizapp=usuario.optJSONArray("app");
				if (matrizapp != null) {

					int len = matrizapp.length();
				
					for (int i = 0; i < len; i++) {

						datoscapp = matrizapp.getJSONObject(i);
						
						telefono = datoscapp.getString("movil");
						

					}
				}
				
				

				// Serialization failures are ignored, so a tag problem never blocks the login.
				try{
					
					 CPreferencias cp = new CPreferencias(activity,
								MisPreferencias.NOMBREPREFERENCIAS);
					 
					 cp.setString(MisPreferencias.TAGS, ObjectSerializer.serialize(tags));
					 
				}catch(Exception ex){
					
				}
				

				// Preferences are written before the cookie call and before the wall opens, so the
				// next screen finds them.
				rellenar_datos_usuario();

			
				// Uses terminal "2", matching the login request.
				utils.enviarParametrosGenerarCookie(activity, email,
						"2",
						"YOUR_APP_PASSWORD");
			

				abrirMuro();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		 /**
		  * Asks the server to resend the validation email. Any non-null JSON reply counts as
		  * success.
		  */
		 public class EnviarMailValidacion extends AsyncTask<Void, Void, Boolean>{

				String res;
		    	@Override
		        protected void onPreExecute() {
		            


		        }

		    	@Override
		        protected Boolean doInBackground(Void... arg0) {

		            JSONArray json = null;
		            boolean valido = false;

		            ArrayList<NameValuePair> data;

		            data = new ArrayList<NameValuePair>();
		            data.add(new BasicNameValuePair(
	     					"email", email));
		            
		            CallsWebServices.getInstance();
		            json = CallsWebServices.postTOjsonCodeIgniter(
		                		activity,Enumerados.UrlApiCodeIgniter
		                        + "/login/enviarEmailValidacion", data);

		            if (json != null) {

		                valido = true;

		            }

		            return valido;

		    	}
		     

		    	 protected void onPostExecute(Boolean valido) {
		    		
		    		 // Only a failure is reported; a success gives no message.
		    		 if(!valido){
		    			 
		    			 utils.mostrarMensaje(activity, "error");			 
		    		 }
		    		 
		    	 }
		    	 
		 }
	
	}

}
