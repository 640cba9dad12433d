/*
 * Formats times and dates into display strings. Integer inputs are Unix times in seconds; some
 * methods format with an explicit Spanish locale and others with the device's default locale. All
 * formatting uses the device's default time zone.
 */
package com.dradaren.utils.fechaunix;

import android.annotation.SuppressLint;
import android.net.ParseException;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

@SuppressLint("SimpleDateFormat")
public class FechasUtils {

	@SuppressLint("SimpleDateFormat")
	public static String HoraAMPM(String startTime) {
		// Converts a 24-hour "HH:mm:ss" string to 12-hour form, for example "14:05:00" becomes
		// "02:05 PM". If parsing fails, the input is kept unchanged.
		final SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
		final SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
		try {
			final Date date = parseFormat.parse(startTime);
			startTime = displayFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		// This check matters mostly when parsing failed and the raw input was kept: for "9:30",
		// the first token before ':' is "9", so the result is "09:30". An empty input has no
		// token, and nextToken throws.
		StringTokenizer tokens = new StringTokenizer(startTime, ":");
		String primer = tokens.nextToken();
		if (primer.length() == 1) {
			startTime = "0" + startTime;
		}
		// Some locales print the marker as "p.m." or "a.m."; both forms are turned into PM and AM.
		startTime = startTime.replace("p.m.", "PM");

		return startTime.replace("a.m.", "AM");
	}
	
	public static String getFechaActual(String formato){
    	Calendar c=Calendar.getInstance();
    	// The formato pattern is used as given with the default locale; an invalid pattern makes
    	// the constructor throw.
    	SimpleDateFormat df1 = new SimpleDateFormat(formato);
		return df1.format(c.getTime());
    }
	
	public static String obtenerdiaFecha(int fecha){
	    // The seconds are cast to long before multiplying by 1000. Otherwise an int product
	    // overflows for any value above 2,147,483 seconds.
	    Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador =new SimpleDateFormat("EEEE",new Locale("es", "ES"));
		return formateador.format(time);
	}
	public static String obtenernumeroFecha(int fecha){
		Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador = new SimpleDateFormat("dd",new Locale("es", "ES"));
		return formateador.format(time);
	}
	
	public static String obtenerhoraFecha(int fecha){
		Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm",new Locale("es", "ES"));
		return formateador.format(time);
	}
	
	public static String obtenermesFecha(int fecha){
	    Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador =new SimpleDateFormat("MMMM",new Locale("es", "ES"));
		return formateador.format(time);
	}
	public static String obtenerFechaHoraFormat(int fecha){
		Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador =new SimpleDateFormat("dd MMMM HH:mm",new Locale("es", "ES"));
		return formateador.format(time);
	}
	//Lunes 03 Diciembre 05:00
	public static String obtenerFechaFormatoEntero(int fecha){
		Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador =new SimpleDateFormat("EEEE dd MMMM HH:mm",new Locale("es", "ES"));
		return formateador.format(time);
	}
	
	public static String obtenerFechaEvento(int fecha){
		Date time=new Date((long)fecha*1000);
		// Android's DateFormat uses the device's default locale here, so the month name follows
		// the device language rather than Spanish.
		return DateFormat.format("dd MMMM yyyy", time).toString();
	}

	public static String fechaSolo(int fecha){
		Date time=new Date((long)fecha*1000);
		return DateFormat.format("dd MMMM", time).toString();
	}
	public static String obtenerFechaSinHora(int fecha){
		Date time=new Date((long)fecha*1000);
		SimpleDateFormat formateador =new SimpleDateFormat("EEEE dd MMMM",new Locale("es", "ES"));
		return formateador.format(time);
	}
	
	public static String obtenerFechaConHora(int fecha){
		Date time=new Date((long)fecha*1000);
		// hh is a 12-hour hour with no AM/PM marker, so 14:30 and 02:30 look the same.
		return DateFormat.format("dd/MM/yyyy hh:mm", time).toString();
	}
	
	
	/**
	 * Maps 1 to 12 onto three-letter Spanish month abbreviations. Any other number returns the
	 * initial empty value of dev.
	 */
	public static String dameMes(int numero){
		String dev="";
		switch (numero) {
		case 1:
			dev="Ene";
			break;
		case 2:
			dev="Feb";
			break;
		case 3:
			dev="Mar";
			break;
		case 4:
			dev="Abr";
			break;
		case 5:
			dev="May";
			break;
		case 6:
			dev="Jun";
			break;
		case 7:
			dev="Jul";
			break;
		case 8:
			dev="Ago";
			break;
		case 9:
			dev="Sep";
			break;
		case 10:
			dev="Oct";
			break;
		case 11:
			dev="Nov";
			break;
		case 12:
			dev="Dic";
			break;
		default:
			break;
		}
		
		return dev;
	}
}
