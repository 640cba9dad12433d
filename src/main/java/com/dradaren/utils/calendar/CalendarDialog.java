/*
 * Wraps a title-less Dialog holding a month grid and its title. Callers construct it, call cargar
 * once to attach the adapter, then call mostrar. The month buttons only shift mes, so
 * refreshCalendar must follow each one to redraw the title and cells.
 */
package com.dradaren.utils.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.dradaren.utils.R;

import java.util.Calendar;

/**
 * Dialog with a month grid. The caller listens on gridview, reads the tapped day from
 * CalendarAdapter.dayString and closes ventana itself.
 */
public class CalendarDialog {

	public Dialog ventana;
	public GridView gridview;
	private TextView titulo;
	private Activity activity;
	private CalendarAdapter adapter;
	/**
	 * First day of the month on show; the adapter reads the same object.
	 */
	private Calendar mes = Calendar.getInstance();

	public CalendarDialog(Activity activity) {
		this.activity = activity;
		// Pinning the day to 1 keeps add(MONTH) from clamping, as it would when moving from the
		// 31st into a shorter month.
		mes.set(Calendar.DAY_OF_MONTH, 1);
		ventana = new Dialog(activity);
		ventana.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ventana.setContentView(R.layout.calendar_dialog);
		gridview = (GridView) ventana.findViewById(R.id.calendario_grid);
		titulo = (TextView) ventana.findViewById(R.id.calendario_titulo);
	}

	/**
	 * Backgrounds of the selected and the normal cell, and the text colours of the days of the
	 * month on show and of the neighbour months' days that fill the grid.
	 */
	public void cargar(int fondoSeleccionado, int fondoCelda, int colorMes, int colorOtroMes) {
		adapter = new CalendarAdapter(activity, mes, fondoSeleccionado, fondoCelda, colorMes, colorOtroMes);
		gridview.setAdapter(adapter);
		refreshCalendar();
	}

	public void mostrar() {
		ventana.show();
	}

	public void setPreviousMonth() {
		mes.add(Calendar.MONTH, -1);
	}

	public void setNextMonth() {
		mes.add(Calendar.MONTH, 1);
	}

	public void refreshCalendar() {
		// Android's DateFormat gives the full month name and the year.
		titulo.setText(DateFormat.format("MMMM yyyy", mes));
		// refreshCalendar needs cargar first, since adapter is null until then.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
	}
}
