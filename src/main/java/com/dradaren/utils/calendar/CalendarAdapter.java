/*
 * Fills a 42-cell month grid. refreshDays writes each cell's date as text into the static
 * dayString list, and getView turns each entry into a day number coloured by whether it falls in
 * the month on show. The month comes from the Calendar passed in, which CalendarDialog shares and
 * moves, so refreshDays must run after each move. Because dayString is static, every adapter reads
 * and overwrites the same list.
 */
package com.dradaren.utils.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradaren.utils.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Six weeks, Monday first, around the month on show: the end of the previous month, the month, and
 * the start of the next one.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * One date per cell as "dd-MM-yyyy": CrearReunion passes the parts to comprobarPasadoFecha as
	 * (dia, mes, anio) and sends them reversed, "yyyy-MM-dd", as the meeting day.
	 */
	public static List<String> dayString = new ArrayList<String>();

	private Context context;
	private Calendar mes;
	private int fondoSeleccionado, fondoCelda, colorMes, colorOtroMes;
	private View seleccionada;
	private SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

	public CalendarAdapter(Context context, Calendar mes, int fondoSeleccionado, int fondoCelda, int colorMes, int colorOtroMes) {
		this.context = context;
		this.mes = mes;
		this.fondoSeleccionado = fondoSeleccionado;
		this.fondoCelda = fondoCelda;
		this.colorMes = colorMes;
		this.colorOtroMes = colorOtroMes;
	}

	public void refreshDays() {
		dayString.clear();
		// Working on a clone leaves the shared month Calendar unmoved.
		Calendar dia = (Calendar) mes.clone();
		dia.set(Calendar.DAY_OF_MONTH, 1);
		// Days of the previous month before the 1st: 0 on a Monday, 6 on a Sunday.
		dia.add(Calendar.DAY_OF_MONTH, -((dia.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		// Six rows of seven always suffice: a month starting on a Wednesday (DAY_OF_WEEK 4) has
		// (4+5)%7 = 2 leading days, and the worst case is 6 plus 31 = 37 cells.
		for (int i = 0; i < 42; i++) {
			dayString.add(formato.format(dia.getTime()));
			dia.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void setSelected(View view) {
		if (seleccionada != null) {
			seleccionada.setBackgroundResource(fondoCelda);
		}
		view.setBackgroundResource(fondoSeleccionado);
		seleccionada = view;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dia = (TextView) convertView;
		if (dia == null) {
			dia = (TextView) LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		String fecha = dayString.get(position);
		// parseInt drops the leading zero, so "05" shows as 5.
		dia.setText(String.valueOf(Integer.parseInt(fecha.substring(0, 2))));
		// Calendar.MONTH is zero-based, hence the +1 and zero padding to match "MM". The year need
		// not be compared, since the grid spans only adjacent months, which never share a month
		// number.
		dia.setTextColor(fecha.substring(3, 5).equals(String.format(Locale.US, "%02d", mes.get(Calendar.MONTH) + 1)) ? colorMes : colorOtroMes);
		// Every bind resets the background, so a recycled cell does not keep an earlier highlight.
		dia.setBackgroundResource(fondoCelda);
		return dia;
	}
}
