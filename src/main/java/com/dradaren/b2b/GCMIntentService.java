/*
 * Receives push messages for the app. On registration it stores the registration id in preferences
 * and launches Login. onMessage reads the numeric "tipo" extra: meeting notices go to
 * Crear_Notificacion, and both chat types go to chatienda. chatienda reads the tipo field that
 * onMessage just set. If Chat is in front and showing the same site, it broadcasts the message to
 * the open screen; otherwise it posts a notification that opens Chat.
 */
package com.dradaren.b2b;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dradaren.b2b.chat.Chat;
import com.dradaren.b2b.herramientas.Crear_Notificacion;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.utils.preferencias.CPreferencias;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService{
	private static final String TAG = "GCMIntentService";

	/**
	 * The sender ID passed to the base class selects whose messages this service registers for.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	//ID de google
	String IdGoogle,tipo,id_evento;
	CPreferencias cp;
	Utils acceso  = new Utils();
	String mensaje,contrasena,quienhablo,correo;
	Handler handler;
	Context mycontext;
	String id_usuario;
	int iIdLineaMensaje;
	String sIdLineaMensaje;
	ArrayList<String> avatarinvitados,idinvitados,invitados,van;
	SQLiteDatabase database;
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		// The id is saved before Login starts. FLAG_ACTIVITY_NEW_TASK is needed because the start
		// comes from a service context.
		IdGoogle=registrationId;
		
		cp= new CPreferencias(context, MisPreferencias.NOMBREPREFERENCIAS);
		cp.setString(MisPreferencias.ID_GOOGLE,IdGoogle);
			
			Intent intent = new Intent(context, Login.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("GCM", "onUnregistered: Desregistrado OK.");
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
			
		Crear_Notificacion crear = new Crear_Notificacion(context);
							
		
			
			// tipo is kept in a field because chatienda parses it again. A missing or non-numeric
			// value makes parseInt throw. A number matching no case is ignored.
			tipo = intent.getExtras().getString("tipo");
			
			switch(Integer.parseInt(tipo)){
			
			// Shop and professional chats share one handler; tipo later maps them to CHAT_EMPRESA
			// or CHAT_PROFESIONAL.
			case Enumerados.NOTIFICACION_CHAT_TIENDA:
				chatienda(context, intent);
			break;
					
			case Enumerados.NOTIFICACION_REUNION:
			 crear.createNotification(Calendar.getInstance().getTimeInMillis(), 
						intent,context.getString(R.string.notificacion_reunion),tipo);
			
			break;

			case Enumerados.NOTIFICACION_CHAT_PROFESIONAL:
				
				 chatienda(context, intent);
					
			break;
				
			}
		
		
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}
	
	public void chatienda(Context context, Intent intent){
		
		mensaje = intent.getExtras().getString("message");
		String id_sitio = intent.getExtras().getString("id");
		String avatar ="";
		try{
			avatar = intent.getExtras().getString("avatar");
		}catch (Exception ex){
		}
		String nombretienda = intent.getExtras().getString("nombreautor");
		
		Date d= new Date();
	    Calendar c = Calendar.getInstance();		
		Date fecha = c.getTime();
		
		// The arrival time is formatted as hours:minutes in 24-hour form, for example "21:07".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String formattedDate = df.format(fecha);
		
		
		cp = new CPreferencias (context, MisPreferencias.NOMBREPREFERENCIAS);
		id_usuario = cp.getString(MisPreferencias.ID_USUARIO);
		 
			 
		NotificationManager mNotificationManager;
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = R.drawable.icon_menu_asistente_b2b;
		CharSequence tickerText = "Mensaje de "+nombretienda;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		
		// Android reads this as alternating off and on durations in milliseconds: wait 100,
		// vibrate 100, wait 200, vibrate 300.
		long[] vibrate={100,100,200,300};
        notification.vibrate=vibrate;

		CharSequence contentTitle = nombretienda;
		CharSequence contentText = mensaje;
		
		//Cogemos el nombre de la actividad abierta
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = null;
		 try{			 
			 // Only the top task is requested. If the call fails, taskInfo stays null and the
			 // notification path is taken.
			 taskInfo = am.getRunningTasks(1);				
		 }catch(Exception ex){
			   ex.printStackTrace();
		 }
		
		//Comprobamos si se esta abierto el chat para enviar broadcast o notificación
		if(taskInfo != null && !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getClassName().equals("com.dradaren.b2b.chat.Chat") && id_sitio.equals(Chat.dameIdSitio())){
			
	
			
			 Bundle b = new Bundle();
			 b.putString("message", mensaje);
			 b.putString("fecha", formattedDate);
			 b.putString("titulo", nombretienda);
			 if(Integer.parseInt(tipo) == Enumerados.NOTIFICACION_CHAT_TIENDA){
		     b.putInt("tipo", Enumerados.CHAT_EMPRESA);
			 }else{
			 b.putInt("tipo", Enumerados.CHAT_PROFESIONAL);
			 }
				    
		     // In this case no notification is posted; the message, time, title and chat type
		     // travel in the "NotiChat" broadcast.
		     Intent intent2 = new Intent("NotiChat");
			 intent2.putExtras(b);
			 sendBroadcast(intent2);
		
			
		}else{
			
			Bundle b= new Bundle();
			b.putString("id_sitio", id_sitio);
			b.putString("titulo", nombretienda);
			b.putString("imagen", avatar);
			b.putString("id_usuario", cp.getString(MisPreferencias.ID_USUARIO));
			b.putString("url", Enumerados.UrlEncabezado);
			if(Integer.parseInt(tipo) == Enumerados.NOTIFICACION_CHAT_TIENDA){
			b.putInt("tipo", Enumerados.CHAT_EMPRESA);
			}else{
			b.putInt("tipo", Enumerados.CHAT_PROFESIONAL);
			}
					Intent startActivityIntent = new Intent(context, Chat.class);
					startActivityIntent.putExtras(b);
						
					// Tapping the notification opens Chat with the site, title, avatar, user id
					// and chat type in the extras.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					        startActivityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
					
					notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
							.setVibrate(vibrate).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// The fixed id 1 makes a new chat notification replace the one still shown.
					// FLAG_AUTO_CANCEL removes it once tapped.
					mNotificationManager.notify(1, notification);
					

		}
				

	}
	
	
}
