/*
 * Drives the meeting screens under Robolectric and checks both what they show and what reached the
 * lists of the backend field. The request test walks from the wall through the assistant to
 * CrearReunion. It presses save after each missing field to read the toast, picks a date through
 * the custom calendar dialog and a time through a TimePickerDialog, then matches the last entry of
 * backend.reuniones against those choices. The notification test makes GCMIntentService post the
 * push's notification and opens ControlMuro with the Intent that notification carries. The
 * calendar helpers find and tap cells in the dialog's GridView by their dd-MM-yyyy item text.
 */
package com.dradaren.b2b.reuniones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dradaren.b2b.Entorno;
import com.dradaren.b2b.GCMIntentService;
import com.dradaren.b2b.R;
import com.dradaren.b2b.muro.AsistenteActividad;
import com.dradaren.b2b.muro.ControlMuro;
import com.dradaren.b2b.reunion.CrearReunion;
import com.dradaren.b2b.reunion.FichaReunion;
import com.dradaren.b2b.reunion.MisReuniones;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Meetings: request one, list mine, open one from a meeting notification. */
@RunWith(RobolectricTestRunner.class)
public class ReunionesTest extends Entorno {

	/** From the assistant, the checks, a past day refused, then the request sent and confirmed. */
	@Test
	public void pideUnaReunionDesdeElAsistente() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.asistente).performClick();
		AsistenteActividad asistente = siguiente(AsistenteActividad.class);
		asistente.findViewById(R.id.reunion).performClick();
		final CrearReunion crear = siguiente(CrearReunion.class);
		final Spinner spinner = (Spinner) crear.findViewById(R.id.spinner);
		// The spinner is only usable once its adapter holds every company; the selection of index
		// 3 below relies on that, and on the adapter keeping the order of backend.empresas, since
		// the saved company is later compared with backend.empresas.get(3).
		esperar("empresas", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == backend.empresas.size();
			}
		});
		spinner.setSelection(3);
		Button fecha = (Button) crear.findViewById(R.id.fecha);
		Button hora = (Button) crear.findViewById(R.id.hora);

		// Each premature save must show the toast for the first field still missing: the title
		// now, the date once title and detail are filled, the hour once the date is set.
		guardar(crear, "debe_titulo");
		((EditText) crear.findViewById(R.id.titulo)).setText("Visita a la obra");
		((EditText) crear.findViewById(R.id.detalle)).setText("Ver el avance del edificio");
		guardar(crear, "debe_fecha");

		// A past day is refused: the calendar closes and no date is taken. The first cell is before
		// today unless today is a Monday the 1st; a tap there on a day of the previous month also
		// turns the calendar back a month, as CrearReunion does.
		Dialog calendario = abrirCalendario(fecha);
		// The grid's items and the date button both use this dd-MM-yyyy text, so one format serves
		// to find cells and to check the button; Locale.US keeps the digits Latin whatever the
		// device locale.
		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		if (posicion(calendario, formato.format(Calendar.getInstance().getTime())) != 0) {
			tocarDia(calendario, 0);
			assertFalse(calendario.isShowing());
			assertEquals("", fecha.getText().toString());
		}

		// Ten days from today is taken, shown as the calendar writes it. Until it shows, a tap on a
		// day of the next month turns the calendar forward, as CrearReunion does.
		Calendar dia = Calendar.getInstance();
		// Ten days on may lie past the cells the grid shows: from the 25th of a 30-day month it is
		// the 5th of the next month, which appears only if the grid's trailing cells reach it.
		dia.add(Calendar.DAY_OF_MONTH, 10);
		String elegido = formato.format(dia.getTime());
		calendario = abrirCalendario(fecha);
		int pos = posicion(calendario, elegido);
		// While posicion gives -1, one tap on a next-month cell turns the calendar, then the
		// dialog is reopened and searched again; each pass moves one month, and ten days ahead
		// never needs more than one.
		while (pos < 0) {
			tocarDia(calendario, diaDelMesSiguiente(calendario));
			calendario = abrirCalendario(fecha);
			pos = posicion(calendario, elegido);
		}
		tocarDia(calendario, pos);
		assertEquals(elegido, fecha.getText().toString());
		guardar(crear, "debe_hora");

		hora.performClick();
		// The tap leaves the time picker as the latest dialog; updateTime followed by the positive
		// button makes the choice without touching its wheels.
		TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
		reloj.updateTime(10, 30);
		reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("10:30", hora.getText().toString());

		crear.findViewById(R.id.guardar).performClick();
		// Saving may first show a ProgressDialog, which is itself an AlertDialog, so the condition
		// skips it and waits for the showing reply dialog.
		esperar("confirmación", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(crear.getString(R.string.pendiente_reunion), shadowOf(ok).getMessage().toString());
		// The request is the newest entry of backend.reuniones. Ids go through s so they compare
		// as text whatever type the stored value has, and the day is stored as yyyy-MM-dd although
		// the button shows dd-MM-yyyy.
		Map<String, Object> nueva = backend.reuniones.get(backend.reuniones.size() - 1);
		assertEquals(s(backend.usuarioPorEmail("ana@example.com"), "id"), s(nueva, "usuario"));
		assertEquals(s(backend.empresas.get(3), "id"), s(nueva, "empresa"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dia.getTime()), s(nueva, "dia"));
		assertEquals("10:30", s(nueva, "hora"));
		assertEquals("Visita a la obra", s(nueva, "titulo"));
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work queued by the OK click run, so the finishing state
		// is set before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crear.isFinishing());
	}

	/** "Mis reuniones" from the drawer lists the meetings with their state; a tap opens the sheet. */
	@Test
	public void misReunionesDesdeElMenu() {
		ControlMuro muro = entrar("ana@example.com", "secreto1");
		muro.findViewById(R.id.linear_misreuniones).performClick();
		MisReuniones mis = siguiente(MisReuniones.class);
		final ListView lista = (ListView) mis.findViewById(R.id.lista);
		// Exactly one row is expected: of the seeded meetings only the first belongs to this
		// account, and its fields are checked below.
		esperar("reuniones", new Callable<Boolean>() {
			public Boolean call() {
				return lista.getChildCount() == 1;
			}
		});
		Map<String, Object> seed = backend.reuniones.get(0);
		assertEquals("Presentación de proyecto | Constructora Casco Viejo", texto(lista.getChildAt(0).findViewById(R.id.titulo)));
		// The day is read from the seed entry, not written out, because the backend turns the
		// seed's day offset into a date relative to today when it loads.
		assertEquals("Fecha:" + s(seed, "dia") + " | Hora:10:30", texto(lista.getChildAt(0).findViewById(R.id.descripcion)));
		assertEquals("Estado:Aprobada", texto(lista.getChildAt(0).findViewById(R.id.estado)));

		lista.performItemClick(lista.getChildAt(0), 0, 0);
		FichaReunion ficha = siguiente(FichaReunion.class);
		assertEquals("Presentación de proyecto | Constructora Casco Viejo", texto(ficha.findViewById(R.id.titulo)));
		assertEquals("Estado:Aprobada", texto(ficha.findViewById(R.id.estado)));
		assertEquals("Observaciones:Les esperamos en la recepción de la obra.",
				texto(ficha.findViewById(R.id.observaciones)));
	}

	/** A meeting notification opens the wall, which loads the meeting by id; an unknown id shows error. */
	@Test
	public void notificacionDeReunionAbreLaFicha() {
		entrar("ana@example.com", "secreto1");
		abrir(ControlMuro.class, notificacion("1"));
		FichaReunion ficha = siguiente(FichaReunion.class);
		assertEquals("Presentación de proyecto | Constructora Casco Viejo", texto(ficha.findViewById(R.id.titulo)));
		assertEquals("Dirección:Avenida Central, Casco Antiguo, Ciudad de Panamá",
				texto(ficha.findViewById(R.id.direccion)));

		// Meeting 99 does not exist, so the backend's meeting lookup answers KO; the wall must
		// then show the error toast and start no activity, which the null next started activity
		// confirms.
		final ControlMuro muro = abrir(ControlMuro.class, notificacion("99")).get();
		esperarToast(muro.getString(R.string.error));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The Intent of the notification GCMIntentService builds for a meeting push (tipo 13), whose title it checks. */
	private Intent notificacion(String id) {
		Context app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Emptying the manager first means that exactly one notification, the one made by this
		// push, is waited for and read with get(0), even when a test calls this twice.
		nm.cancelAll();
		// This is the RECEIVE action, which GCMBaseIntentService hands to onMessage; tipo 13 is
		// the meeting kind, the same code the backend uses for meeting notifications.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("tipo", "13");
		push.putExtra("id", id);
		push.putExtra("message", "Reunión " + id);
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		esperar("notificación", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Tienes una nueva notificación de reunión", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The saved Intent is what a tap on the notification would deliver, so callers open
		// ControlMuro with it directly.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * Presses save, idles the main looper so posted work runs, then compares the latest toast with
	 * the string resource named clave; a name with no resource makes getIdentifier give 0 and
	 * getString throw.
	 */
	private void guardar(CrearReunion crear, String clave) {
		crear.findViewById(R.id.guardar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(crear.getString(crear.getResources().getIdentifier(clave, "string", crear.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}

	/** The date button opens the calendar on a touch, as the user's finger does. */
	private static Dialog abrirCalendario(Button fecha) {
		long t = SystemClock.uptimeMillis();
		fecha.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Linear search by exact item text; -1 means the date is not among the shown cells, which is
	 * how the caller knows to turn the calendar.
	 */
	private static int posicion(Dialog calendario, String dia) {
		GridView grid = (GridView) calendario.findViewById(R.id.calendario_grid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (dia.equals(grid.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The first day of the next month after cell 28, where CrearReunion turns the calendar forward on a tap. */
	private static int diaDelMesSiguiente(Dialog calendario) {
		GridView grid = (GridView) calendario.findViewById(R.id.calendario_grid);
		// From cell 29 on, a day of the shown month is at least 24 (a month starts no later than
		// cell 6), and next-month days start at 01, so the first dd below 7 is the first
		// next-month cell there. For example, a 31-day month starting at cell 2 ends at cell 32,
		// and the loop stops at cell 33, which reads 01.
		int pos = 29;
		while (Integer.parseInt(((String) grid.getItemAtPosition(pos)).substring(0, 2)) >= 7) {
			pos++;
		}
		return pos;
	}

	private static void tocarDia(Dialog calendario, int pos) {
		GridView grid = (GridView) calendario.findViewById(R.id.calendario_grid);
		// performItemClick calls the grid's item listener with a fresh view of that cell, the
		// position, and the position again as the id.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	private static String s(Map<String, Object> m, String k) {
		// String.valueOf gives "null" for a missing key and the text of a number, so values
		// compare the same whether stored as String or as number.
		return String.valueOf(m.get(k));
	}
}
