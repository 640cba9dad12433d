/*
 * Exercises the chat screens against the Entorno backend through three routes into Chat: picking a
 * contact in AroundMe, tapping a conversation in ListadoChat, and tapping the notification that
 * GCMIntentService posts for a push. Helpers stand in for what the system supplies: a GCM receive
 * intent, the running-task list, a message stored on the backend by user "4", and the
 * notification's saved intent. Assertions read three places: the chat's list rendered as "name:
 * text time" strings, the backend's message and notification lists (always read under the
 * backend's lock), and row counts in the local tables chatienda and chatprofesional.
 */
package com.dradaren.b2b.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradaren.b2b.AroundMe;
import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.GCMIntentService;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.DatabaseHelper;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Conversations, chat with a person or a company, and the push messages that feed them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Entorno {
	/**
	 * The application context the helpers share for the database, system services and broadcasts.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/** `anadir` opens the contacts; picking one opens Chat with that person. */
	@Test
	public void nuevaConversacionConUnContacto() {
		ListadoChat listado = listadoChat();
		listado.findViewById(R.id.anadir).performClick();
		// The list's next started activity is the contacts screen. Opening it through a controller
		// keeps that controller so the screen can be torn down at the end.
		ActivityController<AroundMe> pantalla = abrir(AroundMe.class, shadowOf(listado).getNextStartedActivity());
		AroundMe contactos = pantalla.get();
		// The contacts screen must be opened with extra "tipo" 3. A missing extra reads as the
		// default 0 and fails.
		assertEquals(3, contactos.getIntent().getIntExtra("tipo", 0));
		ListView lista = contactos.findViewById(R.id.lista);
		esperar("contactos", () -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Carlos Méndez", texto(fila.findViewById(R.id.titulo)));
		// The tap goes to the row's relative layout rather than through the ListView's item click.
		fila.findViewById(R.id.relative).performClick();
		Chat chat = siguiente(Chat.class);
		// Picking a contact finishes the contacts screen as the chat opens.
		assertTrue(contactos.isFinishing());
		esperar("mensaje de Carlos", () -> burbujas(chat).size() == 1);
		// startsWith is used because the bubble ends with the message's time, which depends on
		// when the backend stored it.
		assertTrue(burbujas(chat).get(0).startsWith("Carlos Méndez: Hola Ana, ¿hablamos del proyecto de pagos?"));
		// Finished, the list goes away (its paging would otherwise keep polling into the next test).
		pantalla.pause().stop().destroy();
	}

	/** The list shows the person and the last message; a tap opens the chat: history, new messages, sending, the empty message, the NotiChat refresh. */
	@Test
	public void chatConUnaPersona() {
		// A message Carlos sent at 12:34 today, already kept on the phone (24-hour clock).
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The row is written through the app's own DatabaseHelper, so it lands in the schema the
		// app creates. Author "4" and recipient "1" make it a message sent to the logged-in user.
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// The row is dated today at 12:34, so the expected bubble ends in "(12:34)".
		db.execSQL("INSERT INTO chatienda (idautor,idpara,message,fecha) VALUES ('4','1','¿Comemos?','" + hoy + " 12:34:00')");
		db.close();

		ListadoChat listado = listadoChat();
		ListView conversaciones = listado.findViewById(R.id.lista);
		esperar("conversaciones", () -> conversaciones.getAdapter() != null && conversaciones.getAdapter().getCount() == 1);
		View fila = conversaciones.getAdapter().getView(0, null, conversaciones);
		assertEquals("Carlos Méndez", texto(fila.findViewById(R.id.autor)));
		// The row's last message is the backend's one, not the local "¿Comemos?", although both
		// come from user "4".
		assertEquals("Hola Ana, ¿hablamos del proyecto de pagos?", texto(fila.findViewById(R.id.mensaje)));
		fila.findViewById(R.id.relative).performClick();
		Chat chat = siguiente(Chat.class);
		// A person's conversation opens Chat with tipo 1; the company push test below expects 2.
		assertEquals(1, chat.getIntent().getIntExtra("tipo", 0));
		// Two bubbles: the stored local message first, then the one fetched from the backend.
		esperar("mensaje nuevo", () -> burbujas(chat).size() == 2);
		assertEquals("Carlos Méndez: ¿Comemos? (12:34)", burbujas(chat).get(0));
		assertTrue(burbujas(chat).get(1).startsWith("Carlos Méndez: Hola Ana, ¿hablamos del proyecto de pagos?"));

		chat.findViewById(R.id.enviar).performClick();
		esperarToast("Escribe un mensaje antes de enviarlo.");
		// Sending an empty message only shows the toast; the bubble count stays at 2.
		assertEquals(2, burbujas(chat).size());

		((EditText) chat.findViewById(R.id.editText1)).setText("Sí, el lunes");
		chat.findViewById(R.id.enviar).performClick();
		// The sent bubble is already there right after the click, before the backend has the
		// message, which is why the backend check that follows waits.
		assertTrue(burbujas(chat).get(2).contains(": Sí, el lunes"));
		esperar("enviado", () -> mensaje("Sí, el lunes") != null);
		Map<String, Object> m = mensaje("Sí, el lunes");
		// The concatenation gives, for example, "1" + ">" + "4" + "u" = "1>4u": from user 1 to
		// user 4, with recipient type user.
		assertEquals("1>4u", m.get("autor") + ">" + m.get("para") + m.get("paraTipo"));
		synchronized (backend) {
			// Sending also leaves the backend a notification of type "14" for user "4". The list
			// is read under the same lock the helpers use.
			assertTrue(backend.notificaciones.stream().anyMatch(n -> "4".equals(n.get("usuario")) && "14".equals(n.get("tipo"))));
		}
		// Three local rows: the inserted one, the fetched one and the sent one.
		assertEquals(3, filasLocales("chatienda"));

		// Carlos writes again; the NotiChat broadcast makes the open chat fetch it.
		escribeCarlos("Perfecto");
		// The broadcast carries no extras here, yet the open chat still reacts to it.
		app.sendBroadcast(new Intent("NotiChat"));
		// Four bubbles, with the new message last.
		esperar("NotiChat", () -> burbujas(chat).size() == 4);
		assertTrue(burbujas(chat).get(3).startsWith("Carlos Méndez: Perfecto"));
	}

	/** A company's chat push (12) posts a notification that opens Chat tipo 2; sending reaches the company; with that chat open, the next push refreshes it; a failed send says so. */
	@Test
	public void pushDeEmpresaAbreSuChat() {
		entrar("ana@example.com", "secreto1");
		// Type "12" with id "1" is a message from company 1 to the logged-in user.
		push("12", "1", "Logística del Istmo S.A.", "Gracias por su interés. Le enviamos la tarifa de carga.");
		Notification n = notificacion();
		assertEquals("Logística del Istmo S.A.", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Opens what the notification would launch, after checking that it targets Chat.
		Chat chat = abrir(n, Chat.class);
		assertEquals(2, chat.getIntent().getIntExtra("tipo", 0));
		esperar("mensaje de la empresa", () -> burbujas(chat).size() == 1);
		assertTrue(burbujas(chat).get(0).startsWith("Logística del Istmo S.A.: Gracias por su interés."));

		((EditText) chat.findViewById(R.id.editText1)).setText("¿Y a Colón?");
		chat.findViewById(R.id.enviar).performClick();
		esperar("enviado", () -> mensaje("¿Y a Colón?") != null);
		Map<String, Object> m = mensaje("¿Y a Colón?");
		// Here the recipient is "1" with type "e", meaning the company, not user 1.
		assertEquals("1>1e", m.get("autor") + ">" + m.get("para") + m.get("paraTipo"));
		// Two rows in the company table: the received message and the sent one.
		assertEquals(2, filasLocales("chatprofesional"));

		// With this chat open, the company's next push refreshes it as a company chat (tipo 2)
		chatArriba();
		final Intent[] aviso = new Intent[1];
		// A test receiver catches the NotiChat broadcast so its extras can be inspected; the
		// one-slot array lets the anonymous class store the intent.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				aviso[0] = i;
			}
		}, new IntentFilter("NotiChat"));
		push("12", "1", "Logística del Istmo S.A.", "Le confirmamos la tarifa.");
		esperar("NotiChat", () -> aviso[0] != null);
		// The refresh broadcast must carry tipo 2 for a company chat; 0 would mean the extra is
		// missing.
		assertEquals(2, aviso[0].getIntExtra("tipo", 0));

		// The server cannot be reached: the message the chat already shows was not sent.
		backend.stop();
		((EditText) chat.findViewById(R.id.editText1)).setText("¿Mañana?");
		chat.findViewById(R.id.enviar).performClick();
		esperarToast(chat.getString(R.string.error));
	}

	/** A person's chat push (14) with no chat open notifies; with that very chat open it refreshes it instead. */
	@Test
	public void pushDeChatNotificaORefrescaElChatAbierto() {
		entrar("ana@example.com", "secreto1");
		// Type "14" from id "4" is a chat message from a person.
		push("14", "4", "Carlos Méndez", "Hola Ana, ¿hablamos del proyecto de pagos?");
		Chat chat = abrir(notificacion(), Chat.class);
		assertEquals(1, chat.getIntent().getIntExtra("tipo", 0));
		esperar("mensaje", () -> burbujas(chat).size() == 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the first notification so the count checked later covers only the second push.
		nm.cancelAll();
		chatArriba();
		// The message is stored on the backend before the push, because the open chat refreshes by
		// fetching from there.
		escribeCarlos("¿Te va bien a las diez?");
		push("14", "4", "Carlos Méndez", "¿Te va bien a las diez?");
		esperar("chat refrescado", () -> burbujas(chat).size() == 2);
		assertTrue(burbujas(chat).get(1).startsWith("Carlos Méndez: ¿Te va bien a las diez?"));
		// With the chat on top, the push refreshed it and posted no notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Turned, the chat is destroyed without finish: its NotiChat receiver goes with it.
		ActivityController<Chat> girado = Entorno.abrir(Chat.class, chat.getIntent());
		// The receiver is taken before recreate, which destroys this instance without finishing
		// it.
		BroadcastReceiver receptor = girado.get().objBroadcast;
		girado.recreate();
		// Only the old receiver is checked; the recreated activity may register a receiver of its
		// own.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("NotiChat")).contains(receptor));
	}

	/** Chat is the screen on top, as the service asks the system. */
	private void chatArriba() {
		// A single task whose top activity is Chat.
		ActivityManager.RunningTaskInfo tarea = new ActivityManager.RunningTaskInfo();
		tarea.topActivity = new ComponentName(app, Chat.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(tarea));
	}

	/**
	 * Logs in and goes from the wall to the assistant to the chat entry, then returns the
	 * conversation list.
	 */
	private ListadoChat listadoChat() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		siguiente(AsistenteActividad.class).findViewById(R.id.chat).performClick();
		return siguiente(ListadoChat.class);
	}

	/** Delivers a push as the GCM system does, and lets the service handle it. */
	private void push(String tipo, String id, String autor, String mensaje) {
		// tipo selects the kind of push and id its sender; the author name and avatar are added
		// only when an author is given.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		i.putExtra("tipo", tipo);
		i.putExtra("id", id);
		i.putExtra("message", mensaje);
		if (autor != null) {
			i.putExtra("nombreautor", autor);
			// The avatar URL points at the local backend's port, so any avatar download also
			// reaches the test server.
			i.putExtra("avatar", "http://127.0.0.1:" + backend.getPort() + "/img/avatar.png");
		}
		// Creating the service and sending one start command delivers the intent as the system
		// would.
		Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
	}

	private Notification notificacion() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until exactly one notification is posted, then returns it.
		esperar("notificación", () -> shadowOf(nm).getAllNotifications().size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Opens what a tap on the notification opens. */
	private <T extends Activity> T abrir(Notification n, Class<T> pantalla) {
		// The saved intent is the one the PendingIntent would launch; its component must be the
		// expected screen.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(pantalla.getName(), i.getComponent().getClassName());
		return Entorno.abrir(pantalla, i).get();
	}

	/** A new message from Carlos to Ana, as the backend stores what he sends. */
	private void escribeCarlos(String texto) {
		// Builds the fields the backend keeps for a message: sender "4" as a user, recipient "1"
		// as a user, not yet delivered, and dated now in epoch seconds.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("autor", "4");
		m.put("autorTipo", "u");
		m.put("para", "1");
		m.put("paraTipo", "u");
		m.put("texto", texto);
		m.put("fecha", System.currentTimeMillis() / 1000);
		m.put("entregado", Boolean.FALSE);
		synchronized (backend) {
			// The id is the list size plus 100, so with three messages stored the new one gets
			// "103".
			m.put("id", String.valueOf(backend.mensajes.size() + 100));
			backend.mensajes.add(m);
		}
	}

	private Map<String, Object> mensaje(String texto) {
		synchronized (backend) {
			// Returns the first message with that text. Null means the backend does not have it
			// yet, which is what the waits poll on.
			for (Map<String, Object> m : backend.mensajes) {
				if (texto.equals(m.get("texto"))) {
					return m;
				}
			}
		}
		return null;
	}

	private int filasLocales(String tabla) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		// Counts every row in the given table, then closes the cursor and the database.
		android.database.Cursor c = db.rawQuery("SELECT * FROM " + tabla, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** The chat's bubbles as the user reads them: "name: text (time)". */
	private static List<String> burbujas(Chat chat) {
		ListView lv = chat.findViewById(R.id.listView1);
		List<String> l = new ArrayList<String>();
		// Each row is built fresh from the adapter, so the list reflects the adapter even when the
		// ListView has not been laid out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// For a nombre "X", a comment "Y" and a fecha "(12:34)", the string is "X: Y (12:34)".
			l.add(texto(v.findViewById(R.id.nombre)) + ": " + texto(v.findViewById(R.id.comment)) + " " + texto(v.findViewById(R.id.fecha)));
		}
		return l;
	}
}
