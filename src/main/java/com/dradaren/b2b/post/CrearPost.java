/*
 * Runs a screen that creates a post from a photo, a title, a description and a chosen company. On
 * start, once a cookie has been generated in a background thread, traerListado fetches the
 * companies and fills the spinner, whose selection sets idEmpresa. Tapping the frame opens a
 * context menu; the camera or gallery result comes back through onActivityResult, is rotated from
 * its EXIF orientation and stored in myBitmap for preview. Tapping the post button validates with
 * comprobar, then EnviarPost uploads everything as one multipart request and the screen closes
 * after the server answers ok.
 */
package com.dradaren.b2b.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.utils.customViews.EncabezadoB2b;
import com.dradaren.utils.herramientasImagenes.Base64;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.webServices.CallsWebServices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrearPost extends Activity {
	CPreferencias cp;

	LinearLayout encabezado;
	RelativeLayout postear,borde;
	ImageView foto,imageView1;
	EditText titulo,descripcion;
	Spinner spinner;

	String photoPath;
	/**
	 * Set only by the spinner listener; it stays null while no company list has loaded, which
	 * makes comprobar refuse to post.
	 */
	String idEmpresa;

	/**
	 * Uri of the empty file handed to the camera app, read back by onActivityResult; being static,
	 * one value is shared by every instance of this activity in the process.
	 */
	static Uri imageUri;
	/**
	 * The picture that will be uploaded; null until a camera or gallery pick yields a decodable
	 * bitmap.
	 */
	Bitmap myBitmap;

	Utils utils = new Utils();
	
	/**
	 * Replaced by each listing fetch; its order matches the spinner entries, so a spinner position
	 * indexes it directly.
	 */
	ArrayList<Empresa> empresas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow();
		// The no-title feature must be requested before setContentView, since Android rejects
		// window features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_crear_post);		
		// Views must be looked up before escuchadores attaches listeners to them.
		declararVariables();
		escuchadores();

		if(utils.comprobarConexion(CrearPost.this)){
			// Generar cookie para llamada con un hilo secundario
			// luego del llamado se invoca traerListado en este objeto
			CallsWebServices.generarCookieThread(this, "com.dradaren.b2b.post.CrearPost", "traerListado", CrearPost.this);
		}else{
			// Without a connection the company list is never requested, so idEmpresa stays null
			// and comprobar refuses to post.
			utils.mostrarMensaje(CrearPost.this, "comprobar_conexion");
		}		
	}
	
	/*
	 * Metodo invocado por nombre desde CallsWebServices.generarCookieThread
	 */
	public void traerListado(){
		// Traer Listado De Empresas
		TraerListadoEmpresas traer = new TraerListadoEmpresas();
		// The fetch runs off the main thread; its onPostExecute fills the spinner or shows the
		// error message.
		traer.execute();
	}

	private void escuchadores(){
		postear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Validation comes before the connection check, so an incomplete form reports the
				// missing field even when offline.
				if (comprobar()){
					if(utils.comprobarConexion(CrearPost.this)){
						EnviarPost enviar = new EnviarPost();
						enviar.execute(CrearPost.this);
					}else{
						utils.mostrarMensaje(CrearPost.this, "comprobar_conexion");
					}					
				}
			}
		});

		borde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		

				// The menu offers the camera (CtxLblOpc1, request code REQUEST_CAMERA) or the gallery
				// (CtxLblOpc2, request code REQUEST_SELECT_PHOTO). onActivityResult routes on those
				// codes.
				registerForContextMenu(borde);
				v.showContextMenu();
			}
		});
	}

	/**
	 * Only the first failing check shows a message, in the order title, image, description,
	 * company. Only an empty field fails, so a title of spaces passes. With no company loaded,
	 * the list's error message is shown again.
	 */
	protected boolean comprobar() {
		boolean respuesta = false;

		if (titulo.getText().toString().equalsIgnoreCase("")) utils.mostrarMensaje(this, "debe_titulo");
		else if (myBitmap == null) utils.mostrarMensaje(this, "debe_imagen");
		else if (descripcion.getText().toString().equalsIgnoreCase(""))utils.mostrarMensaje(this, "debe_descripcion");
		else if (idEmpresa == null) utils.mostrarMensaje(this, "error");
		else respuesta = true;

		return respuesta;
	}

	private void declararVariables() {
		cp = new CPreferencias(CrearPost.this, MisPreferencias.NOMBREPREFERENCIAS);
		encabezado = (LinearLayout)findViewById(R.id.encabezado);
		borde = (RelativeLayout) findViewById(R.id.borde);
		postear = (RelativeLayout) findViewById(R.id.postear);
		foto = (ImageView)findViewById(R.id.foto);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		titulo = (EditText)findViewById(R.id.titulo);
		descripcion = (EditText)findViewById(R.id.descripcion);
		spinner = (Spinner)findViewById(R.id.spinner);

		// The header's button closes this screen without posting.
		EncabezadoB2b encal = new EncabezadoB2b(CrearPost.this);
		encal.titulo.setText(getString(R.string.postear));
		encal.botonEncabezado.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) { finish(); }
		});
		encabezado.addView(encal);
	}


	/**
	 * Carga las empresas en el spinner y guarda la seleccionada
	 **/
	public void addItemsOnSpinner(ArrayList<Empresa> resultado) {
		// Names are added in the list's order, so spinner position i shows resultado.get(i).
		List<String> list = new ArrayList<String>();
		for (Empresa n : resultado) { list.add(n.getNombre()); }
		// agrego los valores al spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.b2b_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		ArrayList<String> seleccionados = new ArrayList<String>();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Reads the id from the empresas field, which is the same list the listing task
				// passed in here, so positions line up with the names.
				idEmpresa = empresas.get(position).getId();

			}
			public void onNothingSelected(AdapterView<?> parentView) { }
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		inflater.inflate(R.menu.menu_ctx_etiqueta, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retorno = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if (item.getItemId() == R.id.CtxLblOpc1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			long unixTime = System.currentTimeMillis() / 1000L;
			try {
				// Ponemos el nombre de la carpeta en donde guardar la imagen
				File mFolder = new File(Environment.getExternalStorageDirectory() + "/B2B");
				mFolder.mkdirs();//Creamos la carpeta si no existe
				// Ponemos el nombre de la imagen con la extension .jpg
				File mPhotoFile = new File(mFolder, "Pic_" + String.valueOf(unixTime) + ".jpg");	
				// Opening and closing a stream creates the file empty, or empties one of the same
				// name, before the camera writes into it; names use whole seconds, so two shots in
				// the same second share a file.
				new FileOutputStream(mPhotoFile).close();
				// onActivityResult reads the picture back from this saved Uri rather than from the
				// result Intent.
				imageUri = Uri.fromFile(mPhotoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mPhotoFile));
				startActivityForResult(intent, Enumerados.REQUEST_CAMERA);	
			} catch (IOException e1) {
				// If the folder or file cannot be made, the camera is not started and the menu
				// item still reports as handled.
				e1.printStackTrace();
			}

		} else if (item.getItemId() == R.id.CtxLblOpc2) {
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
			startActivityForResult(pickIntent, Enumerados.REQUEST_SELECT_PHOTO);

		} else {
			// Unknown items return false so the framework keeps handling them.
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Resolves the picked gallery item to a file path, decodes it, rotates it per its EXIF
	 * orientation and makes it the post picture. It returns without touching the preview when the
	 * cursor is empty, the path is null or missing, or the copy step gives no path.
	 */
	void fotoGaleria(Intent data) {
		Uri selectedImage = null;

		Cursor cursor = managedQuery(data.getData(), null, null, null, null);
		if (!cursor.moveToFirst()) return;

		// Column 1 of the first row is taken as the file path.
		photoPath = cursor.getString(1);
		
		if (photoPath != null) {
			File imgFile = new  File(photoPath);
			if(imgFile.exists()){
				selectedImage = Uri.fromFile(imgFile);
				getContentResolver().notifyChange(selectedImage, null);

				Utils objAcceso = new Utils(); 
				Bitmap auxbitmap = objAcceso.obtenerBitmapCamara(selectedImage, CrearPost.this.getContentResolver());

				Bitmap nuevoBitmap = null;
				FileInputStream fl;
				File file2 = null;
				try{
					fl = new FileInputStream(imgFile);
					// A null result from Utils.DuplicarArchivo stops the method before the preview
					// changes.
					String direccion_nueva = objAcceso.DuplicarArchivo(fl);
					if (direccion_nueva == null) return;
					file2 = new File(direccion_nueva);					
					Uri uri2 = Uri.fromFile(file2);
					getContentResolver().notifyChange(uri2, null);

					nuevoBitmap = objAcceso.obtenerBitmapCamara(uri2, CrearPost.this.getContentResolver());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}

				// Comprimir la copia bajando la calidad hasta quedar bajo 800 KB
				int calidad = 103;
				int MAX_IMAGE_SIZE = 800 * 1024;
				FileDescriptor flo = new FileDescriptor();
				int streamLenght = MAX_IMAGE_SIZE;

				// Quality starts at 103 and drops by 3 before each compress, so the passes try
				// 100, 97, 94 and so on until the JPEG is under 800 × 1024 = 819200 bytes, or skip
				// entirely if the copy did not decode.
				while (nuevoBitmap != null && streamLenght >= MAX_IMAGE_SIZE){
					ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
					calidad = calidad - 3;			
					nuevoBitmap.compress(Bitmap.CompressFormat.JPEG, calidad, bmpStream);

					byte[] bmpPicByteArray = bmpStream.toByteArray();
					streamLenght = bmpPicByteArray.length;

					String encodedImage = Base64.encodeBytes(bmpPicByteArray);

					try {
						bmpStream.flush();
						bmpStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}						
				}
				// The temporary copy is removed once the loop is done.
				if(file2 != null){
					file2.delete();
				}

				try {
					// EXIF is read from the original file, not from the copy.
					ExifInterface exif = new ExifInterface(selectedImage.getPath());
					String exifOrientation = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					if (auxbitmap != null) {
						float degree = getDegree(exifOrientation);
						if (degree != 0f) {
							auxbitmap = createRotatedBitmap(auxbitmap, degree);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				imageView1.setVisibility(View.GONE);					
				// Unlike the camera path, this bitmap is not passed through cambiar_tamano; a null
				// decode leaves myBitmap null, so comprobar will ask for an image again.
				myBitmap = auxbitmap;
				foto.setImageBitmap(myBitmap);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case Enumerados.REQUEST_SELECT_PHOTO:				
				fotoGaleria(data);
				break;			
			case Enumerados.REQUEST_CAMERA:
				if(resultCode == RESULT_OK){  				
					// The camera result is read from the Uri saved when the camera was launched,
					// not from data.
					fotoCamara(imageUri);
				}
				break;
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to a rotation: 6 gives 90, 3 gives 180, 8 gives 270; any other
	 * value, including null for a missing tag, gives 0.
	 */
	public static float getDegree(String exifOrientation) {
		float degree = 0;

		if ("6".equals(exifOrientation)) {
			degree = 90;
		} else if ("3".equals(exifOrientation)) {
			degree = 180;
		} else if ("8".equals(exifOrientation)) {
			degree = 270;
		}

		return degree;
	}

	/**
	 * Returns null when degree is 0, so callers only call it with a nonzero angle; otherwise it
	 * returns a new bitmap of the rotated pixels, with width and height swapped at 90 and 270.
	 */
	public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {
		Bitmap bitmap = null;
		if (degree != 0f) {
			Matrix matrix = new Matrix();
			matrix.preRotate(degree);

			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
		} 
		return bitmap;
	}

	/**
	 * Caps width and height at 600 independently, which can change the aspect ratio: 1200×800
	 * becomes 600×600 (scales 0.5 and 0.75), while 500×900 becomes 500×600. A null bitmap throws
	 * NullPointerException.
	 */
	static Bitmap cambiar_tamano(Bitmap myBitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		int width = myBitmap.getWidth();
		int height = myBitmap.getHeight();
		int newWidth = width;
		int newHeight = height;
		int tamano = 600;
		if (width > tamano) {
			newWidth = tamano;
		}
		if (height > tamano) {
			newHeight = tamano;
		}
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix bMatrix = new Matrix();
		bMatrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height,bMatrix, true);
		BitmapDrawable bmd = new BitmapDrawable(bitmap);
		return bitmap;
	}

	/**
	 * Decodes the camera's file, rotates it per EXIF, shrinks it with cambiar_tamano and makes it
	 * the post picture. If decoding yields null, cambiar_tamano throws and the outer catch shows a
	 * short error toast, leaving myBitmap unchanged.
	 */
	void fotoCamara(Uri imageUri) {      		
		Uri selectedImage = imageUri;
		photoPath = selectedImage.toString();
		getContentResolver().notifyChange(selectedImage, null);
		ContentResolver cr = CrearPost.this.getContentResolver();
		try {       	
			Bitmap bt;

			Utils objAcceso = new Utils();
			bt = objAcceso.obtenerBitmapCamara(selectedImage, cr);
			// *********** ROTAR FOTO **************************
			ExifInterface exif;
			try {
				exif = new ExifInterface(imageUri.getPath());
				String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (bt != null) {
					float degree = getDegree(exifOrientation);
					if (degree != 0f) {
						bt = createRotatedBitmap(bt, degree);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			imageView1.setVisibility(View.GONE);
			bt = cambiar_tamano(bt);
			foto.setImageBitmap(bt);
			myBitmap = bt;
		 
		} catch (Exception e) {
			Toast.makeText(CrearPost.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			Log.e("Camera", e.toString());
		}
	}

	/**
	 * Uploads the post in the background behind a cancelable progress dialog; it yields true when
	 * the server's JSON reports result ok, and false when no response arrives, the JSON cannot be
	 * parsed, the result is anything else, or an I/O error occurs.
	 */
	private class EnviarPost extends AsyncTask<Context, Integer, Boolean> implements DialogInterface.OnDismissListener {
		ProgressDialog dialog_ce;
		File enviar;

		@Override
		protected void onPreExecute() {
			if(CrearPost.this != null){	
				CrearPost.this.runOnUiThread(new Runnable(){
					public void run() {
						dialog_ce = new ProgressDialog(CrearPost.this);
						dialog_ce.setMessage(getResources().getString(R.string.creando_post));
						dialog_ce.setIndeterminate(true);
						dialog_ce.setCancelable(true);
						dialog_ce.show();
					}			
				});
			}
		}

		@Override
		protected Boolean doInBackground(Context... params) {
			HttpClient httpclient = new DefaultHttpClient();
			Boolean respuesta = true;
			try {	
				HttpPost httppost = new HttpPost(Enumerados.UrlApiCodeIgniter + "/experiencia/newExperiencia");

				// Title and description are sent as UTF-8; the other text parts use StringBody's
				// default charset, and tipo and stars are fixed at 2 and 0.
				StringBody id_usuario_enviar = new StringBody(cp.getString(MisPreferencias.ID_USUARIO));
				StringBody titulo_enviar = new StringBody(titulo.getText().toString(), Charset.forName("UTF-8"));
				StringBody descripcion_enviar = new StringBody(descripcion.getText().toString(), Charset.forName("UTF-8"));
				StringBody idempresa_enviar = new StringBody(idEmpresa);
				StringBody tipo_enviar = new StringBody("2");
				StringBody stars_enviar = new StringBody("0");

				MultipartEntity reqEntity = new MultipartEntity();

				ByteArrayBody bab = null;
				if(myBitmap != null){
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The picture is recompressed at JPEG quality 75 for upload, whatever the
					// quality of its source.
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					byte[] data = bos.toByteArray();
					bab = new ByteArrayBody(data,"device.jpg");
				}		 

				if (bab != null) reqEntity.addPart("imagen", bab);

				reqEntity.addPart("userid", id_usuario_enviar);
				reqEntity.addPart("titulo", titulo_enviar);
				reqEntity.addPart("texto", descripcion_enviar);
				reqEntity.addPart("recursoid", idempresa_enviar);
				reqEntity.addPart("tipo", tipo_enviar);
				reqEntity.addPart("stars", stars_enviar);

				httppost.setEntity(reqEntity);

				System.out.println("executing request " + httppost.getRequestLine());
				HttpResponse response = null;
				try {
					response =  httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// sin respuesta del servidor no se pudo crear el post
				if (response == null) return false;

				HttpEntity resEntity = response.getEntity();
				System.out.println("----------------------------------------");
				System.out.println(response.getStatusLine());
				if (resEntity != null) {
					System.out.println("Response content length: " + resEntity.getContentLength());
					InputStream is = resEntity.getContent();
					if (is != null) {
						Writer writer = new StringWriter();

						char[] buffer = new char[1024];
						try {
							Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
							int n;
							while ((n = reader.read(buffer)) != -1) {
								writer.write(buffer, 0, n);
							}
							System.out.println("Response content: "+writer.toString());
							JSONObject jsonResp = new JSONObject(writer.toString());

							JSONObject jsonResp2 = jsonResp.getJSONObject("response");
							// Only a body like {"response":{"result":"ok"}}, case ignored, gives
							// true; a missing response or result key throws JSONException and
							// gives false, and the stream is closed either way.
							if (jsonResp2.getString("result").equalsIgnoreCase("ok")){
								// respuesta correcta: no se consume la entidad
								return true;
							} else{
								respuesta = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						} finally {   is.close(); }
					}else{
						System.out.println("Response nothing: ");
					}
				} 
				// Reached only when the result was not ok or the body had no stream, since the
				// true path returns before this.
				Utils.EntityUtils.consume(resEntity);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				respuesta = false;
			} catch (IOException e) {
				e.printStackTrace();
				respuesta = false;
			}finally {				
				// The shutdown runs after every path, including the early returns; assigning
				// respuesta here cannot change a value the try block has already returned.
				try { httpclient.getConnectionManager().shutdown(); } catch (Exception e) { respuesta = false; }
			} 
			return respuesta;
		}

		@Override
		protected void onPostExecute(Boolean respuesta) {
			// Only true brings up the confirmation dialog, whose OK button closes the screen; on
			// false the progress dialog just closes and the form keeps its contents.
			dialog_ce.dismiss();
			if(respuesta != null)
				if(respuesta){
					AlertDialog.Builder myDialog = new AlertDialog.Builder(CrearPost.this);
					myDialog.setTitle(getString(R.string.crear_post));
					myDialog.setMessage(getString(R.string.post_bien));
					myDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
					myDialog.show();
				}
		}

		public void onDismiss(DialogInterface dialog) {
			this.cancel(true);
		}
	}

	public class TraerListadoEmpresas extends  AsyncTask<String, Void, ArrayList<Empresa>>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Empresa> doInBackground(String... params) {

			// The field is assigned before the request, so the spinner listener reads the list
			// this task builds.
			empresas = new ArrayList<Empresa>();
			try{
				CallsWebServices.getInstance();				
				JSONArray jsonArray =  CallsWebServices.getTOjsonCodeIgniter(CrearPost.this, Enumerados.UrlApiCodeIgniter + "/empresa/getListB2b");
				JSONObject jsonObject;

				// A null array or any exception returns null, for the error message.
				if(jsonArray != null){
					// Each item must have id, nombre and direccion strings; one missing key throws
					// and the catch turns the whole result into null. An empty array yields an
					// empty list and an empty spinner.
					for(int i = 0; i < jsonArray.length(); i++){
						jsonObject = jsonArray.getJSONObject(i);

						Empresa item = new Empresa();
						item.setId(jsonObject.getString("id"));
						item.setNombre(jsonObject.getString("nombre"));
						item.setDireccion(jsonObject.getString("direccion"));
						empresas.add(item);
					}
				} else return null;
			} catch(Exception e){ return null; }
			return empresas;
		}

		@Override
		protected void onPostExecute(ArrayList<Empresa> resultado) {				
			// Null, from a failed call or parse, shows the generic error; otherwise the spinner is
			// filled.
			if (resultado != null)
				addItemsOnSpinner(resultado);
			else 
				utils.mostrarMensaje(CrearPost.this, "error");
		}
	}
}
