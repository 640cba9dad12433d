package com.dradaren.utils.preferencias;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Wraps one named SharedPreferences file. Every call reopens it with MODE_PRIVATE (private to the app).
 */
public class CPreferencias {
	private static final String TAG = "Clase preferencias";
	private Context _ctx;
	private String nombrePreferencias;
	
	/**
	 * Constructor de la clase preferencias.
	 * @param ctx contexto de la clase.
	 * @param nombrePreferencias nombre dado a las preferencias
	 */
	public CPreferencias(Context ctx,String nombrePreferencias) {
		this._ctx = ctx;
		this.nombrePreferencias = nombrePreferencias;
	}

	/**
	 * Retorna el contexto de la clase.
	 * @return contexto de la clase Context.
	 */
	public Context getContext() {
		return _ctx;
	}

	/**
	 * Retorna el nombre de las preferencias.
	 * @return nombrePreferencias.
	 */
	public String getNombrePreferencias() {
		return nombrePreferencias;
	}

	/* Retorna la preferencia de tipo cadena.
	 * @param nombre nombre de la preferencia
	 * @return tipo String */
	public String getString(String nombre) {
		return getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE).getString(nombre, null);
	}

	/* Retorna la preferencia de tipo int.
	 * @param nombre nombre de la preferencia
	 * @return int */
	public int getInt(String nombre) {
		return getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE).getInt(nombre, -1);
	}

	/* Retorna la preferencia de tipo float.
	 * @param nombre nombre de la preferencia
	 * @return float */
	public float getFloat(String nombre) {
		return getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE).getFloat(nombre, -1);
	}

	/* Retorna la preferencia de tipo booleano.
	 * @param nombre nombre de la preferencia
	 * @return boolean primitivo **/
	public boolean getBoolean(String nombre) {
		return getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE).getBoolean(nombre, false);
	}

	/**
	 * Elimina una Preferencia por su nombre
	 * @param nombre nombre de la preferencia
	 */
	public void eliminarPref(String nombre) {
		SharedPreferences preferences = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		preferences.edit().remove(nombre).commit();
	}
	/**
	 *  Elimina TODA la Preferencia
	 */
	public void eliminarPrefALL() {
		SharedPreferences preferences = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	/**
	 * Setea la preferencia de tipo int.
	 * @param nombre nombre de la preferencia
	 * @param valor entero a guardar
	 */
	public void setInt(String nombre,int valor) {  
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(nombre, valor);
		editor.commit();
	}

	/**
	 * Setea la preferencia de tipo String.
	 * @param nombre nombre de la preferencia
	 * @param valor cadena a guardar
	 */
	public void setString(String nombre,String valor) {  
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(nombre, valor);
		editor.commit();
	}

	/**
	 * Setea la preferencia de tipo float.
	 * @param nombre nombre de la preferencia
	 * @param valor decimal a guardar
	 */
	public void setFloat(String nombre, float valor) {  
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(nombre, valor);
		editor.commit();
	}

	/**
	 * Setea la preferencia de tipo boolean.
	 * @param nombre nombre de la preferencia
	 * @param valor boolean a guardar
	 */
	public void setBoolean(String nombre,boolean valor) {  
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(nombre, valor);
		editor.commit();
	}

	/*
	 * Guarda una lista con nombre dado
	 */
	public void setArrayListString(String nombre,ArrayList<String> lista)
	{
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		try
		{
			// The list is stored as one string. If serializing throws, the key keeps its old value
			// and the commit writes nothing new.
			editor.putString(nombre, ObjectSerializer.serialize(lista));
		}
		catch (IOException e)
		{

		}
		editor.commit();
	}

	/*
	 * Recupera la lita guardada con el nombre dado
	 */
	public ArrayList<String> getArrayListString(String nombre)
	{
		ArrayList<String> lista = new ArrayList<String>();
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		try {
			// The default is a serialized empty list, so a missing key yields an empty list. Null
			// is returned only on IOException.
			lista = (ArrayList<String>) ObjectSerializer.deserialize(prefs.getString(nombre, ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {
			lista = null;
		}
		return lista;
	}

	/**
	 * Retorna todas las preferencias
	 * @return Map<String, ?>
	 */
	public Map<String, ?> getAllPreferences(){
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);
		// This is the map SharedPreferences returns. Editing it does not change what is stored.
		return prefs.getAll();
	}

	/**
	 * Recorre todas las preferencias
	 */
	public void logAllPreferences(){
		SharedPreferences prefs = getContext().getSharedPreferences(nombrePreferencias, Context.MODE_PRIVATE);

		Map<String, ?> keys = prefs.getAll();

		for(Map.Entry<String, ?> entry : keys.entrySet()){

		}

	}
}
