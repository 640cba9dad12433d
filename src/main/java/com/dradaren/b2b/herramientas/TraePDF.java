/*
 * Background task that downloads one document to a local file and then opens it as a PDF. The
 * constructor makes sure the app folder exists and fixes the target path from the file name and
 * UID. onPreExecute shows a progress dialog on the UI thread, doInBackground writes the file off
 * that thread, and onPostExecute dismisses the dialog and either opens the PDF or shows a toast.
 * It must be started with a context that can host a dialog.
 */
package com.dradaren.b2b.herramientas;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dradaren.utils.webServices.CallsWebServices;

public class TraePDF extends AsyncTask<Void, Void, Boolean> {
	private final String TAG = "Clase TreaPDF";

    private String path;
    private String documentUuid;
    private Context contexto;
    private String nick, contasena;
    private String IP_Govapps;

    private ProgressDialog progressDialog;

    /**
     * Uses the same path rule as WorkingFile.checkFile, so a caller can test for an existing copy
     * with the same name and UID before downloading.
     */
    public TraePDF(String nameFile, String UID, Context mContext) {
	WorkingFile.checkAppDirectory();
	this.path = WorkingFile.getPath(nameFile, UID);
	this.documentUuid = UID;
	this.contexto = mContext;
    }

    public String getNick() {
	return nick;
    }

    public void setNick(String nick) {
	this.nick = nick;
    }

    public String getContasena() {
	return contasena;
    }

    public void setContasena(String contasena) {
	this.contasena = contasena;
    }

    public String getIP_Govapps() {
	return IP_Govapps;
    }

    public void setIP_Govapps(String iP_Govapps) {
	IP_Govapps = iP_Govapps;
    }

    @Override
    protected void onPreExecute() {
	progressDialog = ProgressDialog.show(this.contexto, "",  "Descargando Documento.");
    }

    /**
     * Runs on a worker thread; the boolean it returns is passed to onPostExecute on the UI thread.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
	CallsWebServices.getInstance();
	// let's call the webservice
	return CallsWebServices.callWSPostDownloadFile("", null, this.path);
    }

    @Override
    protected void onPostExecute(Boolean respuesta) {
    	// The dialog is closed on both outcomes, before the viewer or the toast appears.
    	progressDialog.dismiss();
		Log.v(TAG, "Trae bien el fichero?" + respuesta);
    	if (respuesta) {
    		WorkingFile.openPDF(this.path, this.contexto);
    	}else {
    		Toast.makeText(contexto, "Imposible descargar el documento.", Toast.LENGTH_SHORT).show();
    	}
    }



}
