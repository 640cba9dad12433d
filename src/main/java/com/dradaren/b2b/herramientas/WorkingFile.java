/*
 * Static helpers for a "govapps" folder at the root of external storage: creating it, building a
 * per-document PDF path inside it, testing whether a file exists there, and opening a PDF in one
 * fixed reader app. getPath is the single path rule, so checkFile and TraePDF refer to the same
 * file for the same name and UID. When the reader is missing, openPDF sends the user to its store
 * listing instead.
 */
package com.dradaren.b2b.herramientas;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class WorkingFile {

    public static String TAG = "WorkingFile";
    /**
     * Returns true if the folder already exists or mkdir created it; mkdir makes only this last
     * level, so it returns false if that fails.
     */
    public static boolean checkAppDirectory() {
	File root = Environment.getExternalStorageDirectory();
	File directory = new File(root.getAbsolutePath() + "/govapps");
	boolean resultado;

	if (directory.exists()) {
	    Log.v(TAG, "exite directorio Govapps");
	    resultado = true;
	} else {
	    resultado = directory.mkdir();
	}
	return resultado;
    }

    /**
     * Builds the same folder path that checkAppDirectory uses but does not create it.
     */
    public static String getRootDirectoryPath() {
	File root = Environment.getExternalStorageDirectory();
	return root.getPath() + "/govapps";
    }

    /**
     * Creates the folder as a side effect, then reports only whether the exact name-UID file is
     * present.
     */
    public static boolean checkFile(String nameFile, String UID) {
	checkAppDirectory();
	String pathfile = WorkingFile.getPath(nameFile, UID);
	Log.v(TAG, "Cheking file");
	File adjunto = new File(pathfile);
	return adjunto.exists();
    }

    public static String getPath(String nameFile, String UID) {
	// Only a final ".pdf" is cut off; the limit -1 keeps the empty prefix of a name that is only
	// the suffix. Example: "informe.pdf" with UID "42" gives <root>/govapps/informe-42.pdf.
	String[] prefijo = nameFile.split("\\.pdf$", -1);
	return WorkingFile.getRootDirectoryPath() + "/" + prefijo[0] + "-" + UID + ".pdf";
    }

    public static void openPDF(String pathfile, Context mContext) {
	File file = new File(pathfile);

	PackageManager manager = mContext.getPackageManager();
	Intent intent = manager.getLaunchIntentForPackage("com.adobe.reader");
	// getLaunchIntentForPackage returns null when that package is not installed, which selects the
	// store branch.
	if (intent != null) {
	    intent.setPackage("com.adobe.reader");
	    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
	    mContext.startActivity(intent);
	} else {
	    Toast.makeText(mContext, "No dispone de la aplicación específica para abrir ficheros PDF descárgela.", Toast.LENGTH_LONG).show();
	    Intent marketI = new Intent(Intent.ACTION_VIEW);
	    // The new-task flag lets this start from a context that is not an activity.
	    marketI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    marketI.setData(Uri.parse("market://details?id=com.adobe.reader"));
	    mContext.startActivity(marketI);
	}

    }

}
