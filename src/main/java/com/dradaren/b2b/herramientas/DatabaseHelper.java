/*
 * Opens the local SQLite database Favoritos.db at schema version 1. On first creation it makes two
 * chat message tables with identical columns: an autoincrement _id plus author id, recipient id,
 * message text and date, all stored as text.
 */
package com.dradaren.b2b.herramientas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public static String TablaConversacionCabecera="conversacion_cabecera";
	public static String TablaMensajes="mensajes";
	
	public DatabaseHelper(Context context) {
		super(context, "Favoritos.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS chatienda (_id INTEGER PRIMARY KEY AUTOINCREMENT, idautor VARCHAR, idpara VARCHAR,message VARCHAR,fecha VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chatprofesional(_id INTEGER PRIMARY KEY AUTOINCREMENT, idautor VARCHAR, idpara VARCHAR,message VARCHAR,fecha VARCHAR)");

	}

	/**
	 * With onUpgrade empty, raising the version number leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
