/*
 * Sends a login registration to a backend chosen by the configured url and reports whether a reply
 * was parsed. The constructor stores the activity, account email, app id, application name, push
 * code and server url. enviarCookie runs the inner EnviarCookie task and waits for its result, so
 * the calling thread blocks until the request finishes. The task picks an endpoint and a first
 * parameter (email or uname) from the url, adds the shared fields, and posts them through
 * CallsWebServices.
 */
package com.dradaren.utils.webServices;

import android.app.Activity;
import android.os.AsyncTask;

import com.dradaren.utils.enumerados.Enumerados;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SoftLog {
	
	Activity activity;
	private String TAG = "GenerarCookie";
	String correo,appid,application,idGoogle,url;
	public SoftLog(Activity activity,String correo,String appid, String application,String idGoogle,String url){
		this.activity = activity;
		this.correo = correo;
		this.appid = appid;
		this.application = application;
		this.idGoogle = idGoogle;
		this.url = url;
	}
	//webService enviar_cookie
	public boolean enviarCookie (){
		boolean response = false;
		EnviarCookie gencookie = new EnviarCookie();
		try {
			// get() waits for doInBackground to finish; any exception from execute or get leaves
			// response at false.
			response = gencookie.execute().get();
		} catch (Exception e) {}
		return response;
	}
	/**
	 * An AsyncTask instance can execute only once, which is why enviarCookie builds a new one on
	 * every call.
	 */
	private class EnviarCookie extends AsyncTask<String, Void, Boolean >{
		boolean response;
		protected void onPreExecute() {

		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();				
				
				String enlace = "";
				// Matching ignores case. The two root urls map to fixed login paths with an
				// "email" field, while the two phone login urls are posted unchanged with "uname".
				if ( url.equalsIgnoreCase("http://203.0.113.10/")) {
					
					enlace = "http://203.0.113.10/apirest/login/logInB2b";
					postParameters.add(new BasicNameValuePair("email",correo));	
				}
				else if ( url.equalsIgnoreCase("http://desarrollo.backend.example/apirest/phone/usuario/login") ) {
					
					enlace = url;
					postParameters.add(new BasicNameValuePair("uname",correo));	
				}				
				else if ( url.equalsIgnoreCase("http://demo.backend.example/apirest/phone/usuario/login") ) {
					
					enlace = url;
					postParameters.add(new BasicNameValuePair("uname",correo));	
				}				
				else if ( url.equalsIgnoreCase("http://cliente.backend.example/") ) {
					
					enlace = "http://cliente.backend.example/business/apirest/login/logInNfl";
					postParameters.add(new BasicNameValuePair("email",correo));	
				}
				else if( url.equalsIgnoreCase("http://desarrollo.backend.example/apirest")|| url.equalsIgnoreCase("http://demo.backend.example/apirest") ) {
					
					enlace = url+"/login/logIn";
					postParameters.add(new BasicNameValuePair("uname",correo));					
				}
				// Any other server uses the default CodeIgniter login path
				if (  !url.equalsIgnoreCase("http://203.0.113.10/") &&!url.equalsIgnoreCase("http://cliente.backend.example/") &&!url.equalsIgnoreCase("http://desarrollo.backend.example/apirest") && !url.equalsIgnoreCase("http://demo.backend.example/apirest") && !url.equalsIgnoreCase("http://desarrollo.backend.example/apirest/phone/usuario/login") && !url.equalsIgnoreCase("http://demo.backend.example/apirest/phone/usuario/login") ) {
					
					// This exclusion list must name every url tested above; otherwise a matched
					// url would get a second uname and have its enlace overwritten.
					enlace = url+Enumerados.UrlApiCodeIgniterSmallshi+"/login/logIn";
					postParameters.add(new BasicNameValuePair("uname",correo));
				}			
				
				postParameters.add(new BasicNameValuePair("appid", appid));
				postParameters.add(new BasicNameValuePair("terminal", "2"));
				postParameters.add(new BasicNameValuePair("u", "0"));				
				postParameters.add(new BasicNameValuePair("gcmcode", idGoogle));				
				postParameters.add(new BasicNameValuePair("application", application));				
				
				// Language is sent as language_country, so "es" and "ES" give "es_ES".
				postParameters.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage() +"_"+ Locale.getDefault().getCountry()));			
				
				CallsWebServices.getInstance();
				JSONArray json_array = CallsWebServices.postTOjsonCodeIgniter(activity, enlace, postParameters);				
				// Success only means a JSONArray came back; its content is never inspected.
				if (json_array!=null) {
					response = true;
				}else {
					response = false;
				}				
			} catch (Exception e) {	response  =  false; }
			return response;
		}
		protected void onPostExecute(Boolean response){

		}
	}
}
