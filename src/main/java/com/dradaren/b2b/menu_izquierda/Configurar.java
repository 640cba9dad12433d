/*
 * Profile editing screen: it loads the signed-in user's stored data from preferences into editable
 * fields and lets the user pick a phone country prefix, tags, a company, an avatar image and a
 * curriculum file, then posts the changes to the server. onCreate binds the views, derives a
 * country from the SIM, reads the stored data, fills the form and, when a connection exists,
 * starts the company list request and wires up tag search. All network work runs in inner
 * AsyncTasks (company list, tag search, profile update, avatar upload, avatar download, curriculum
 * upload), and these read and write the activity's fields directly, so the views must be bound
 * before any task runs. A successful profile update writes the edited values back to preferences
 * and then runs a ComprobarContrasena check with the stored credentials.
 */
package com.dradaren.b2b.menu_izquierda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dradaren.b2b.Cerrar_Sesion;
import com.dradaren.b2b.ComprobarContrasena;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.FileDialog;
import com.dradaren.b2b.herramientas.MisPreferencias;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.b2b.objetos.Pais;
import com.dradaren.utils.customViews.ContactsCompletionView;
import com.dradaren.utils.customViews.FilteredArrayAdapter;
import com.dradaren.utils.customViews.TokenCompleteTextView;
import com.dradaren.utils.herramientasImagenes.Base64;
import com.dradaren.utils.objetosSmallshi.Tag;
import com.dradaren.utils.preferencias.CPreferencias;
import com.dradaren.utils.preferencias.ObjectSerializer;
import com.dradaren.utils.webServices.CallsWebServices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase encargada de permitir que el usuario modifique su información y contraseña
 */
@SuppressLint("ValidFragment")
public class Configurar extends Activity implements TokenCompleteTextView.TokenListener{
	/**
	 * Imageview que contiene el avatar del usuario
	 */
	ImageView avatar;
	/**
	 * Enlaces que contienen el nombre y correo del usuario
	 */
	TextView nombre,correo;
	/**
	 * EditText que contiene el nombre del usuario para poder cambiarlo
	 */
	EditText nombre_usuario,
	/**
	 * EditTex que contiene el teléfono del usuario para poder cambiarlo
	 */
	telefono_relative,
	/**
	 * EditText que contiene la contraseña actual para poder cambiarla
	 */
	actual,
	/**
	 * EditText que contiene la nueva contraseña para poder cambiarla
	 */
	nueva,
	/**
	 * EditText que contiene la nueva contraseña para poder cambiarla
	 */
	nueva2,
	/**
	 * EditText que contiene la dirección actual del usuario
	 */
	direccion_relative;
	/**
	 * layaout que contiene el CTX para poder cambiar el avatar
	 */
	RelativeLayout avatar_relative;
	/**
	 * Layout que contiene el botón Guardar
	 */
	RelativeLayout guardar;
	/**
	 * Botón encargado de cerrar la sesión
	 */
	Button cerrarsesion,
	/**
	 * Botón encargado de hacer visible el curriculm
	 */
	ver_curriculum,
	/**
	 * Botón encargado de subir tu curriculum
	 */
	subir_curriculum;
	/**
	 * Contexto general de la clase
	 */
	Context context;
	/**
	 * Bitmap contiene la imagen que se enviará
	 */
	Bitmap bt;
	/**
	 * Avatar contiene la ruta donde se guarda el avatar, si no existe su valor es nulo. 
	 * Mi_avatar_draawable contiene la imagen que se mostrará en el perfil.
	 */
	String mi_avatar; Drawable mi_avatar_drawable;
	/**
	 * Obtiene el correo del usuario que inicia sesión
	 */
	String  email;
	/**
	 * Contiene la contraseña del usuario
	 */
	String  contrasenia;
	/**
	 * TextView que contiene el prefijo 
	 */
	TextView prefijo_txt;
	/**
	 * Stores the received URI after an image has been captured unsing the camera.
	 */
	Uri imageUri = null;	
	/**
	* Tipo de petición
	*/
	int tipo = 0; 
	/**
	* Constante para determinar si se está realizando una petición que ya se
	* ha realizado previamente y ha devuelto la necesidad de Password o no
	*/
	boolean comprobar = false;
	/**
	 * Clase útil encargada de controlar parte del teclado, además de enseñar mensajes de error o 
	 * información dependiendo de las circunstancias
	 */
	Utils acceso = new Utils();
	/**
	 * String que contiene los valores de los datos que se desean guardar en las preferencias
	 */
	String id_usuario,
	/**
	 * Contiene el nombre real del usuario
	 */
	minombre,
	/**
	 * Contiene los apellidos reales del usuario
	 */
	apellidos,
	/**
	 * Contiene el número real del usuario
	 */
	numero,
	/**
	 * Contiene la calle real del usuario
	 */
	calle,
	/**
	 * Contiene la ciudad real del usuario
	 */
	ciudad,
	/**
	 * Contiene el teléfono real del usuario
	 */
	telefono,
	/**
	 * Contiene la dirección del usuario
	 */
	direccion,
	/**
	 * Contiene el tipo del envío, si se ha cambiado 0 contraseñas se le otorga un valor diferente que si se ha cambiado
	 */
	tipo_envio,
	/**
	 * Contiene la cadena de experiencia del usuario
	 */
	experiencia,
	/**
	 * Contiene la cadena de titulación del usuario
	 */
	titulacion,
	/**
	 * Contiene la empresa del usuario
	 */
	empresa;
	/**
	 * Contiene la preferencia donde se guarde la información del usuario
	 */
	CPreferencias cp;
	/**
	 * Contiene el código del país
	 */
	String countryCode="PA",
	/**
	 * Contiene el prefijo por defecto de Panamá y a su vez los prefijos de los países
	 */
	prefijo="+507",
	/**
	 * variable que contiene el teléfono el formato internacional
	 */
	numeroSeleccionado="",
	/**
	 * variable que contiene el nombre de la empresa seleccionada
	 */
	empresaSeleccionada;
	/**
	 * Variable encargada de almacenar los datos de los distintos prefijos y paises
	 */
	ArrayList<Pais> paises;
	/**
	 * Spinner de las empresas
	 */
	Spinner spinner;
	/**
	 * Array que contiene las distintas empresas
	 */
	ArrayList<Empresa> empresas;
    /** 
    * Custom view for tag completion 
     **/
    ContactsCompletionView completionView;
    /**
     * Adapter set up with tag object
     */
    ArrayAdapter<Tag> adapter;
    /**
     * Array that stores the user tags
     */
    ArrayList<Tag> tags =new ArrayList<Tag>();
    
	/**
	 * Tags seleccionados entre comillas, listos para enviar
	 */
	ArrayList<String> cadena_tags;
	
	/**
	 * Campos de texto con los datos personales del usuario
	 */
	EditText numero_relative, ciudad_relative, apellidos_relative, titulacion_relative, experiencia_relative,
	empresa_relative;
	 
	/**
	 * Realiza las tareas iniciales, como declara_variables(),escuchadores(), 
	 * pinta y da formato a los objetos y a layout con imágenes y dimensiones
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_configurar);
		// context must be assigned before CPreferencias is built, because every later preference
		// read and write goes through cp.
		context=this;
		cp = new CPreferencias(context, MisPreferencias.NOMBREPREFERENCIAS);
		// The views are bound first because actualizarAvatar, leerJson and traer_datos_txt all
		// write into them, and any of them would fail on an unbound field.
		declarar_variables();
		actualizarAvatar();
		acceso.OcultarTeclado(this, nombre_usuario);
		getApplicationContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        // The SIM country code is upper-cased so it can be passed as the region in
        // comprobarNumero; the JSON lookup in leerJson ignores case anyway.
        countryCode = tm.getSimCountryIso(); 
        countryCode=countryCode.toUpperCase();
        // leerJson runs before the empty-code fallback below, so when the SIM gives an empty code
        // no entry matches and prefijo keeps its "+507" default; the fallback only changes the
        // region used for later parsing.
        leerJson(countryCode); 
        //Control por si no se obtiene el countryCode
        if (countryCode.equalsIgnoreCase("")){
        	countryCode="PA";
        }
        // The order matters: traer_datos_txt may override countryCode and the prefix label from
        // the stored phone, rellenar_datos then copies the stored values into the fields, and
        // escuchadores comes last so that no listener fires on a half-filled form.
        traer_datos_txt();
		rellenar_datos();
		escuchadores();
		if (acceso.comprobarConexion(this)){
			// The call is given this activity and the name traerListado, which matches the public
			// method below that starts TraerListadoEmpresas.
			CallsWebServices.generarCookieThread(this, "com.dradaren.b2b.menu_izquierda.Configurar", "traerListado", this); 
			//Rellenar tags
			cosasTags();
		}else{acceso.mostrarMensaje(this, "comprobar_conexion");}
	}
	
	
	@SuppressLint("DefaultLocale")
	private void cosasTags() {
		  // The adapter wraps the tags list, so tags appended later by BuscarTags become
		  // suggestions once notifyDataSetChanged runs.
		  adapter  = new FilteredArrayAdapter<Tag>(this, R.layout.person_layout, tags) {

	          @Override
	          public View getView(int position, View convertView, ViewGroup parent) {
	              // A row is inflated only when no recycled view is passed in; either way its name
	              // TextView gets the tag's nombre.
	              if (convertView == null) {
	                  LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                  convertView = l.inflate(R.layout.person_layout, parent, false);
	              }
	              Tag tag = getItem(position);
	              TextView textview = (TextView) convertView.findViewById(R.id.name);
	              textview.setText(tag.getNombre());
	              return convertView;
	          }

	          @SuppressLint("DefaultLocale")
			@Override
	          protected boolean keepObject(Tag tag, String mask) {
	              // The mask is lower-cased and compared with the lower-cased tag name, so the
	              // match ignores case: the mask "Jav" keeps a tag named "java".
	              mask = mask.toLowerCase();
	              return tag.getNombre().toLowerCase().startsWith(mask) || tag.getNombre().toLowerCase().startsWith(mask);
	          }
	      };
	      
	      completionView = (ContactsCompletionView)findViewById(R.id.searchView);
	      completionView.setAdapter(adapter);
	      completionView.setTokenListener(this);
	      // Each tag loaded from preferences is added as a token, so the view opens with the
	      // user's saved tags already selected.
	      for (int indexC = 0; indexC < tags.size(); indexC++) {
	    		completionView.addObject(tags.get(indexC));
	    	}
	      completionView.addTextChangedListener(new TextWatcher(){
				 @Override
				 public void onTextChanged(CharSequence s, int start, int before, int count){
					 // On every text change the whole field text is taken, each ",," pair is
					 // removed, and a new BuscarTags search starts whenever something is left;
					 // that means one server request per keystroke.
					 String textcom = completionView.getText().toString();
					 textcom = textcom.replace(",,", "");
					 Log.v("TAG", textcom);
					 if (textcom.length() > 0){
						 BuscarTags buscar = new BuscarTags(textcom);
						 buscar.execute();
					 }
				 }

				 @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

				 @Override
				 public void afterTextChanged(Editable s){ 
			  }
	      });
	}	
	/*Get all the companies list with a new async job
	 * */
	public void traerListado(){
		// Create new call and execute the job
		TraerListadoEmpresas traer = new TraerListadoEmpresas();
		// The company list arrives asynchronously and fills the spinner in onPostExecute.
		traer.execute();
	}
	/**
	 * Compruebe si tiene un avatar guardado, si lo tiene se lo muestra sino le muestra la imagen de perfil
	 */
	private void actualizarAvatar(){
		// A null value or the value "no" means no avatar has been stored; any other value is
		// treated as a URL and downloaded by Bajar_Imagen.
		mi_avatar = cp.getString(MisPreferencias.AVATAR);
		if (mi_avatar != null && !mi_avatar.equalsIgnoreCase("no")){
			Bajar_Imagen descargar = new Bajar_Imagen();
			descargar.execute(mi_avatar);
		}else{
			// When there is no avatar, the default user drawable is set as the background rather
			// than as the image bitmap.
			mi_avatar_drawable = context.getResources().getDrawable(R.drawable.usuario);
			avatar.setBackgroundDrawable(mi_avatar_drawable);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	/**
	 * Este método declara todas las variables de Java, enlazándolas con variables externas del Layout
	 */
	public void declarar_variables(){
		// Every widget is looked up by its layout id, so a renamed id in b2b_configurar breaks the
		// lookup here and fails on first use.
		avatar=(ImageView)findViewById(R.id.avatar);
		nombre=(TextView)findViewById(R.id.nombre);
		correo=(TextView)findViewById(R.id.correo);
		prefijo_txt=(TextView)findViewById(R.id.prefijo);
		nombre_usuario=(EditText)findViewById(R.id.nuevon);
		telefono_relative=(EditText)findViewById(R.id.telefono);
		actual=(EditText)findViewById(R.id.actualc);
		nueva=(EditText)findViewById(R.id.nuevac);
		nueva2=(EditText)findViewById(R.id.nuevac2);
		direccion_relative=(EditText)findViewById(R.id.direccion);
		avatar_relative=(RelativeLayout)findViewById(R.id.avatar_relative);
		guardar=(RelativeLayout)findViewById(R.id.guardar);;
		spinner= (Spinner)findViewById(R.id.spinner);
		cerrarsesion=(Button)findViewById(R.id.cerrarsesion);
		ver_curriculum=(Button)findViewById(R.id.ver_curriculum);
		subir_curriculum=(Button)findViewById(R.id.subir_curriculum);
		empresa_relative=(EditText)findViewById(R.id.empresa);
		titulacion_relative=(EditText)findViewById(R.id.titulacion);
		numero_relative=(EditText)findViewById(R.id.numero);
		ciudad_relative=(EditText)findViewById(R.id.ciudad);
		direccion_relative=(EditText)findViewById(R.id.direccion);
		apellidos_relative=(EditText)findViewById(R.id.apellidos);
		experiencia_relative=(EditText)findViewById(R.id.experiencia);
	}
	/**
	 * Este método contiene los distintos escuchadores que escuchan donde si el usuario pulsa sobre el 
	 * objeto aparece un CTX o realiza una acción o se muestra un mensaje, se abre otra vista ....etc
	 */
	public void escuchadores(){	
        
		//Writing buttons listeners
		ver_curriculum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The curriculum URL is the value stored by EnviarCurriculum; while nothing is
				// stored, the nocurriculum message is shown instead of opening a viewer.
				if (cp.getString(MisPreferencias.CURRICULUM)!=null){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cp.getString(MisPreferencias.CURRICULUM)));
					startActivity(browserIntent);
				}else{
					acceso.mostrarMensaje(Configurar.this, "nocurriculum");
				}
			}
		});
		subir_curriculum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// The file picker is started with request code 1, which onActivityResult handles
				// by uploading the chosen file; Utils.filtroAdjuntos limits which files can be
				// picked.
				Intent goFileDialog = new Intent(Configurar.this, FileDialog.class);
				goFileDialog.putExtra("FORMAT_FILTER", Utils.filtroAdjuntos);
		       	startActivityForResult(goFileDialog, 1); 	
			}
		});
		//Programando botón CerrarSesion
		cerrarsesion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {							  
				// Logout is handed the email and password loaded by traer_datos_txt.
				new Cerrar_Sesion(email,contrasenia,Configurar.this);
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	// showContextMenu leads to onCreateContextMenu and then to onContextItemSelected
            	// below, which offers the camera and gallery choices.
            	registerForContextMenu(avatar);	// Registramos un Menu contextual		
            	v.showContextMenu();	// Mostramos el menú contextual
			}
		});
		guardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text typed in the empresa field overrides the spinner choice, and crearJsonTags
				// runs before validation so cadena_tags is ready when UpdatePerfil builds its
				// request.
				if (acceso.comprobarConexion(context)){	
					if (!empresa_relative.getText().toString().equalsIgnoreCase("")){
						empresaSeleccionada=empresa_relative.getText().toString();
					}
					crearJsonTags();
					if (comprobar_envio()){
						// The update starts only after comprobar_envio passes; the name
						// updatePerfil matches the public method that runs UpdatePerfil.
						CallsWebServices.generarCookieThread(Configurar.this, "com.dradaren.b2b.menu_izquierda.Configurar", "updatePerfil", Configurar.this);
					}
				}else{
					acceso.mostrarMensaje(context, "comprobar_conexion");
				}
			}
		});	
		prefijo_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				crearDialogPais();
			}
		});
	}
	
	protected void crearJsonTags() {
		try{
			cadena_tags = new ArrayList<String>();
			// Each token is wrapped on both sides in the doble_comillas string resource; with
			// tokens X and Y and resource q, cadena_tags holds qXq and qYq. If completionView was
			// never set, the exception is swallowed and cadena_tags stays an empty list.
			for (Object token: completionView.getObjects()) {
				cadena_tags.add(getString(R.string.doble_comillas)+token.toString()+getString(R.string.doble_comillas));
			}
		}catch (Exception e){
			
		}
	}


	/*Actualizar perfil en el servicio web
	 * */
	public void updatePerfil(){
		// Create new call and execute the job
		UpdatePerfil cambiarperfil = new UpdatePerfil();
		cambiarperfil.execute(this);
	}
	
	
	/*Comprueba los campos del formulario antes de enviarlos
	 * */
	public boolean comprobar_envio(){
		// This local variable hides the field of the same name, so the field is never changed
		// here.
		boolean comprobar=false;
		// tipo_envio becomes "1" when both password fields are empty and "2" when both are filled;
		// in the other cases it keeps its previous value, which starts as null. matches("") is
		// true only for an empty string.
		if (actual.getText().toString().matches("") && nueva.getText().toString().matches("")){
			tipo_envio="1";
		}
		if (!actual.getText().toString().matches("") && !nueva.getText().toString().matches("")){
			tipo_envio="2";
		}
		// The rules are checked in order and the first that fails shows its message and makes the
		// method return false. For example, actual "abc" with an empty nueva shows
		// rellenar_contrasena_nueva. The phone is checked only when it is not empty, and
		// comprobarNumero also sets numeroSeleccionado as it runs.
		if (!actual.getText().toString().matches("") && nueva.getText().toString().matches("")){
			acceso.mostrarMensaje(context,"rellenar_contrasena_nueva");
		}else if(!telefono_relative.getText().toString().equalsIgnoreCase("") && !comprobarNumero()){
			acceso.mostrarMensaje(context,"formato_movil");
		}else if (actual.getText().toString().matches("") && !nueva.getText().toString().matches("")){
			acceso.mostrarMensaje(context,"rellenar_contrasena_antigua");
		}else if (!nueva.getText().toString().matches("") && nueva2.getText().toString().matches("")){
			acceso.mostrarMensaje(context,"rellenar_repetir_contrasena_antigua");
		}else if (!nueva2.getText().toString().equals(nueva.getText().toString())){
			acceso.mostrarMensaje(context,"coincidir_contrasenas");
		}else{
			comprobar = true;
		}
		return comprobar;
	}
	/**
	 * Este método carga los datos de las preferencias y devuelve en el String los datos almacenados
	 */
	public void traer_datos_txt(){
		id_usuario=cp.getString(MisPreferencias.ID_USUARIO);
		mi_avatar=cp.getString(MisPreferencias.AVATAR);
		minombre=cp.getString(MisPreferencias.NOMBRE_USUARIO);
		apellidos=cp.getString(MisPreferencias.APELLIDOS);
		numero=cp.getString(MisPreferencias.NUMERO);
		calle=cp.getString(MisPreferencias.CALLE);
		ciudad=cp.getString(MisPreferencias.CIUDAD);
		email=cp.getString(MisPreferencias.EMAIL);
		contrasenia=cp.getString(MisPreferencias.CONTRASENA);
		telefono=cp.getString(MisPreferencias.TELEFONO);
		direccion=cp.getString(MisPreferencias.DIRECCION);
		experiencia=cp.getString(MisPreferencias.EXPERIENCIA);
		titulacion=cp.getString(MisPreferencias.TITULACION);
		empresa=cp.getString(MisPreferencias.EMPRESA);
		try {//Extract user tags
			// The tags list is stored serialized under MisPreferencias.TAGS, with a serialized
			// empty list as the default. If anything throws, the assignment is skipped and tags
			// stays the empty list created with the field.
			SharedPreferences prefs = this.getSharedPreferences(MisPreferencias.NOMBREPREFERENCIAS, Context.MODE_PRIVATE);
			tags = (ArrayList<Tag>) ObjectSerializer.deserialize(prefs.getString(MisPreferencias.TAGS, ObjectSerializer.serialize(new ArrayList<Tag>())));
		} catch (Exception e) {
		}
		// Instantiate the phoneUtil
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// Parse the phone number passed in
			Phonenumber.PhoneNumber numberProto = phoneUtil.parse(telefono, "");
			// Getting the country code
			int prefijoPais = numberProto.getCountryCode();
			// Getting the national number
		    long numeroNacional = numberProto.getNationalNumber();
		    prefijo_txt.setText("+"+String.valueOf(prefijoPais));
		    // rellenar_datos runs after this and puts the full stored telefono string into the
		    // same field whenever it is not null, so it replaces the national number set here.
		    telefono_relative.setText(String.valueOf(numeroNacional));
		    // dameCountryCode reloads paises and sets countryCode to the entry whose dial_code is
		    // "+" plus this prefix, so later validation uses the stored number's country.
		    dameCountryCode(String.valueOf(prefijoPais));
		} catch (NumberParseException e) {
		    System.err.println("NumberParseException was thrown: " + e.toString());
		}
		
	}
	

	/**
	 * Crea el menú de contexto del avatar
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    	super.onCreateContextMenu(menu, v, menuInfo);
    	MenuInflater inflater = getMenuInflater();
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
   	    // The menu_ctx_etiqueta items are handled in onContextItemSelected: CtxLblOpc1 opens the
   	    // camera and CtxLblOpc2 opens the gallery.
   	    inflater.inflate(R.menu.menu_ctx_etiqueta, menu);
    }
	/**
	 * Revisa que opción de las que se han elegido y abre la cámara o la galería
	 * @param item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean result = true;		
		switch (item.getItemId())		
		{			
	        // The photo goes to a file in the external storage root named after the current time
	        // in milliseconds. imageUri keeps that location because the camera result (code 13)
	        // does not carry it, and foto_camara reads it from there.
	        case R.id.CtxLblOpc1:{
				// A partir de un intent implícito hacemos una llamada a la app de cámara
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// Indicamos dónde debe guardar la foto
				File photo = new File(Environment.getExternalStorageDirectory(),  System.currentTimeMillis()+".jpg");
				// Le decimos que guarde ahí la imagen
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				imageUri = Uri.fromFile(photo);
					
				// Esto abre la cámara
				startActivityForResult(intent, 13);
		        break;
	        }
	        case R.id.CtxLblOpc2:{
				// The gallery pick uses request code 14, and foto_galeria reads the chosen image's
				// file path from the returned content URI.
				Intent ii = new Intent(Intent.ACTION_PICK);
				ii.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
				startActivityForResult(ii, 14);
				break;
	        }

			default:{
				// Items this menu does not define go to the default handling, and its return value
				// is passed back.
				result = super.onContextItemSelected(item);
				break;}		
		}
		return result;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
 	public void onStop(){
 		super.onStop();
 	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Guarda en las preferencias el nombre, teléfono, avatar, dirección y contraseña nueva del usuario
	 */
	public void guardarPreferenciasUsuario(){
		// The password is stored only when a new one was typed. The phone is stored as typed, not
		// as the international numeroSeleccionado sent to the server. mi_avatar holds whatever
		// EnviarFoto last received.
		if (!nueva.getText().toString().matches("")){
			cp.setString(MisPreferencias.CONTRASENA, nueva.getText().toString());
		}
		cp.setString(MisPreferencias.NOMBRE_USUARIO, nombre_usuario.getText().toString());
		cp.setString(MisPreferencias.TELEFONO, telefono_relative.getText().toString());
		cp.setString(MisPreferencias.AVATAR, mi_avatar);
		cp.setString(MisPreferencias.DIRECCION, direccion_relative.getText().toString());
		acceso.mostrarMensaje(context, "cambios_guardados");
	}
	/**
	 * Rellena EditText con los datos del usuario
	 */
	public void rellenar_datos(){
		// Each field is filled only when its stored value is not null, so the layout's default
		// text stays for missing data.
		if (minombre!=null){
			nombre_usuario.setText(minombre);
			nombre.setText(minombre);
		}
		if (email!=null){
			correo.setText(email);
		}
		if (direccion!=null){
			direccion_relative.setText(direccion);
		}
		if (apellidos!=null){
			apellidos_relative.setText(apellidos);
		}
		if (numero!=null){
			numero_relative.setText(numero);
		}
		if (ciudad!=null){
			ciudad_relative.setText(ciudad);
		}
		if (titulacion!=null){
			titulacion_relative.setText(titulacion);
		}
		if (experiencia!=null){
			experiencia_relative.setText(experiencia);
		}
		if (empresa!=null){
			empresa_relative.setText(empresa);
		}
		if (telefono!=null){
			telefono_relative.setText(telefono);
		}
	}
	/**
	 * Este método se utiliza en varias ocasiones y uno de ellos es para saber si el usuario ha realizado una
	 * foto con la cámara o la ha cogido de la galería
	 */
	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data){
  		// Results are told apart by request code: 13 (camera) needs RESULT_OK, 14 (gallery) is
  		// handled for any result code as long as data is present, and 1 (file picker) needs
  		// RESULT_OK and a RESULT_PATH extra.
  		if (requestCode == 13 && resultCode == RESULT_OK){ // If called from camera button
			foto_camara();
  		}else if (requestCode == 14){
  			if (data!=null){
  				foto_galeria(data);		
  			}
  		}
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
	         {// El usuario a seleccionado un fichero
				if (data.getStringExtra("RESULT_PATH")!= null){
		          String filePath = data.getStringExtra("RESULT_PATH");
		          File objFileSend = new File(filePath);
		          if (acceso.comprobarConexion(context)){
		        	  // The chosen file is uploaded only when a connection exists; otherwise the
		        	  // comprobar_conexion message is shown and nothing is sent.
		        	  EnviarCurriculum enviar = new EnviarCurriculum(objFileSend);
		        	  enviar.execute(context);
		          }else{
		         	acceso.mostrarMensaje(context,"comprobar_conexion");
		          }   
				}
	         }
			
		}
    }
	/**
	 * Recibe la imagen de la galería, la muestra en el avatar y la envía
	 * @param data
	 */
	private void foto_galeria(Intent data){
		// The file path is read from column index 1 of the query's first row; an empty cursor, a
		// null path or a missing file ends the method without changing the avatar.
		Cursor c1 = managedQuery(data.getData(),null ,null,null,null);
		  if (c1.moveToFirst()){
			  String photoPath=c1.getString(1);
			  if (photoPath!=null){
				  File imgFile = new  File(photoPath);
				  if(imgFile.exists()){
						Uri selectedImagen = Uri.fromFile(imgFile);
						ContentResolver cr = getContentResolver();
						cr.notifyChange(selectedImagen, null);
						Utils objAcceso = new Utils();
						// bt is decoded from the original image here and later replaced by the
						// bitmap decoded from the duplicate.
						this.bt = objAcceso.obtenerBitmapCamara(selectedImagen,cr);
						Bitmap nuevoBitmap = null;
						File file2 = null;
						try {
							FileInputStream fl = new FileInputStream(imgFile);
							// DuplicarArchivo copies the image and returns the new path; a null
							// path ends the method before the avatar is changed or sent.
							String direccion_nueva = objAcceso.DuplicarArchivo(fl);
							if (direccion_nueva == null){
								return;
							}
							file2 = new File(direccion_nueva);
							Uri uri2 = Uri.fromFile(file2);
							getContentResolver().notifyChange(uri2, null);
							nuevoBitmap = objAcceso.obtenerBitmapCamara(uri2,context.getContentResolver());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return;
						}
						// Each pass lowers the quality by 3 before compressing, so the first pass
						// uses 100 and the second 97. The loop ends once a pass gives fewer than
						// 800*1024 bytes.
						int MAX_IMAGE_SIZE = 800*1024; // max final file size in bytes
						int compressQuality = 103; // quality decreasing by 3 every loop.
						int streamLenght = MAX_IMAGE_SIZE;
						FileDescriptor fd = new FileDescriptor();
						while(streamLenght >= MAX_IMAGE_SIZE){
							ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
							compressQuality -= 3;
							nuevoBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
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
						// The duplicate file is deleted once its bitmap is decoded, and that
						// bitmap becomes bt, which is shown and then uploaded by EnviarFoto.
						file2.delete();
						bt = nuevoBitmap;
						WeakHashMap<Bitmap,WeakReference<Bitmap>> objReferenciaDebilBitmaps = new WeakHashMap<Bitmap,WeakReference<Bitmap>>();
						// The bitmap is registered through Utils in a WeakHashMap created for this
						// call only.
						acceso.RegristrarReferenciaDebilBitmap(nuevoBitmap, objReferenciaDebilBitmaps);
						avatar.setImageBitmap(bt);
						enviar_foto(objAcceso);
			  }
			}
		}
	}
	/**
	 * Recibe la imagen de la cámara, la muestra en el avatar y la envía
	 */
	private void foto_camara(){
		// imageUri is set when the camera is launched from the context menu, and this method
		// relies on it still pointing to the captured file.
		Uri selectedImage = imageUri;
		context.getContentResolver().notifyChange(selectedImage, null);
		ContentResolver cr = context.getContentResolver();
		try{
			Utils objAcceso = new Utils();
			bt = objAcceso.obtenerBitmapCamara(selectedImage,cr);
			try {
				// The EXIF orientation is read from the saved file's path, so the rotation applies
				// to the image exactly as the camera wrote it.
				ExifInterface exif = new ExifInterface(imageUri.getPath());
				String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (bt !=null){
	                float degree = Configurar.getDegree(exifOrientation);
	                // Rotation runs only for a non-zero angle, because createRotatedBitmap returns
	                // null for 0 and would clear bt.
	                if (degree!=0){
		                bt = Configurar.createRotatedBitmap(bt, degree);
	                }
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			avatar.setImageBitmap(bt);
			// Any exception while decoding, showing or sending is logged and the avatar stays as
			// it was.
			enviar_foto(objAcceso);
		}catch (Exception e){
		    Log.e("Camera", e.toString());
	  	}
	}

	private void enviar_foto(Utils objAcceso) {
		// EnviarFoto reads bt when it runs, so bt must hold the new image before the task starts.
		if (objAcceso.comprobarConexion(this.context)){	
			EnviarFoto enviarfoto = new EnviarFoto();
			enviarfoto.execute(context);
		}else{
			acceso.mostrarMensaje(context,"comprobar_conexion");
		}		
	}
	
	
	/**
	 * Recoge el valor a rotar obtenida y la ajusta para poder ser posteriormente aplicada
	 * @param exifOrientation
	 */
	public static float getDegree(String exifOrientation){
        // The EXIF orientation values "6", "3" and "8" give 90, 180 and 270 degrees; any other
        // value, null included, gives 0. Calling equals on the literal means a null attribute does
        // not throw.
        float degree = 0;
        if ("6".equals(exifOrientation)){
            degree = 90;
        }else if ("3".equals(exifOrientation)){
            degree = 180;
        }else if ("8".equals(exifOrientation)){
            degree = 270;
        }
        return degree;
    }
	/**
	 * Devuelve una copia del bitmap rotada los grados indicados, o null si no hay rotación
	 * @param bm
	 * @param degree
	 */
    public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {
        Bitmap bitmap = null;
        if (degree!=0){
            // The bitmap is rotated through a Matrix with filtering on; for 90 or 270 degrees the
            // new bitmap's width and height are swapped.
            Matrix matrix = new Matrix();
            matrix.preRotate(degree);
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return bitmap;
    }
	@Override
	public void finish() { 
		super.finish();
		// unregisterReceiver throws when the receiver is not registered, so the shared broadcast
		// receiver is registered with the RecibirPreferencias filter right before it is removed.
		if (CallsWebServices.objBroadcast != null){
			registerReceiver(CallsWebServices.objBroadcast, new IntentFilter("RecibirPreferencias"));
			unregisterReceiver(CallsWebServices.objBroadcast);
		}
	}
	/**
	 * Describe la clase enviar imagen
	 *
	 */
private class EnviarFoto extends AsyncTask<Context, Integer, String> implements DialogInterface.OnDismissListener{
	protected void onPreExecute(){}
	@Override
	protected String doInBackground(Context... params) {
		HttpClient httpclient = new DefaultHttpClient();
    	try {
    		HttpPost httppost = new HttpPost(Enumerados.UrlApiCodeIgniter+"/usuario/updateUserAvatar");
    		MultipartEntity reqEntity = new MultipartEntity();
    		// When bt is null, the request carries only the userid part.
    		if (bt!=null){
      		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
      		    bt.compress(Bitmap.CompressFormat.JPEG, 75, bos);
      		    byte[] data = bos.toByteArray();
      		    reqEntity.addPart("imagen", new ByteArrayBody(data, "myImage.jpg"));
      		    ByteArrayBody bab = new ByteArrayBody(data, "device.jpg");
    		}
    		// The user id comes from preferences at send time, not from the id_usuario field.
    		StringBody id_usuario_enviar = new StringBody(cp.getString(MisPreferencias.ID_USUARIO));
    		reqEntity.addPart("userid", id_usuario_enviar);
            httppost.setEntity(reqEntity);
            System.out.println("executing request " + httppost.getRequestLine());
            HttpResponse response = null;
             try {
            	 // A protocol or I/O failure leaves response null, and the task then returns null,
            	 // so onPostExecute stores nothing.
            	 response = httpclient.execute(httppost);
             } catch (ClientProtocolException e) {
             e.printStackTrace();
             } catch (IOException e) {
             e.printStackTrace();
             }
             if (response == null){
            	 return null;
             }
             HttpEntity resEntity = response.getEntity();
             System.out.println("----------------------------------------");
            System.out.println(response.getStatusLine());
            if (resEntity != null){
               System.out.println("Response content length: " + resEntity.getContentLength());
               // The response body is read as UTF-8 text in 1024-character chunks and the stream
               // is closed in finally, even when reading fails.
               InputStream is = resEntity.getContent();
               if (is!=null){
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1){
                            writer.write(buffer, 0, n);
                    }
                } finally {
                        is.close();
                }
                System.out.println("Response content: "  + writer.toString());
                try {
                	// The expected body is an object whose response.result equals "ok" ignoring
                	// case and whose data array holds the new avatar URL in its first element. Any
                	// other result, or a JSON error, falls through to consume the entity and
                	// return null.
                	JSONObject jsonResp = new JSONObject(writer.toString());
               
                	// This line extract the result
                	if ((jsonResp.getJSONObject("response").getString("result")).equalsIgnoreCase("ok")){	
                		JSONArray jsonArray =  jsonResp.getJSONArray("data");
                		if(jsonArray  != null){
                			JSONObject json = jsonArray.getJSONObject(0);
                			mi_avatar = "no";
                			// mi_avatar is written here on the background thread, and
                			// guardarPreferenciasUsuario later saves whatever value it holds.
                			mi_avatar = json.getString("avatar");
                			return mi_avatar;
                		}
                	}
                } catch (JSONException e) {
                	e.printStackTrace();
                }
               }else{
                    System.out.println("Response nothing: ");
               }
            }
            Utils.EntityUtils.consume(resEntity);
    	}catch (IllegalStateException e) {
	     	e.printStackTrace();
      	}catch (IOException e) {
		e.printStackTrace();
		}finally {
        	// The connection manager is shut down on every path, and any error from that shutdown
        	// is ignored.
        	try {httpclient.getConnectionManager().shutdown();} catch (Exception ignore) {}
   		}
   		return null;
   	}
    @Override
    protected void onPostExecute(String respuesta){
		// A non-null result is stored as the AVATAR preference, which actualizarAvatar reads the
		// next time the screen is created.
		if (respuesta!=null){
			Log.v("Configurar.mi_avatar", respuesta);
			cp.setString(MisPreferencias.AVATAR, respuesta);
    		WeakHashMap<Bitmap, WeakReference<Bitmap>> objReferenciaDebilBitmaps = new WeakHashMap<Bitmap, WeakReference<Bitmap>>();
    		acceso.RegristrarReferenciaDebilBitmap(Configurar.this.bt, objReferenciaDebilBitmaps);
		}
  	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		 // Dismissing a dialog that has this task as its listener cancels the upload.
		 this.cancel(true);
	}

}
	

	/**
	 * Comprueba que el número que ha introducido es correcto o no y si existe el prefijo
	 * 
	 * @return
	 */
	public boolean comprobarNumero(){
		boolean valido = false;
		String phoneNumber=telefono_relative.getText().toString();
		// A seven-digit number gets "02" put in front before parsing: "1234567" becomes
		// "021234567", which is then parsed with the current countryCode as region.
		if (phoneNumber.length()==7){
			phoneNumber="02"+phoneNumber;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phNumberProto = null;
		try {
			phNumberProto = phoneUtil.parse(phoneNumber, countryCode);
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: " + e.toString());
		}
		// A number that failed to parse counts as invalid. A valid number is stored in
		// numeroSeleccionado in international format, and UpdatePerfil sends that value; an
		// invalid one leaves numeroSeleccionado as it was.
		boolean isValid = phNumberProto != null && phoneUtil.isValidNumber(phNumberProto); 
		if (isValid){
			numeroSeleccionado=phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			valido=true;
		}
		return valido;
	}
	
	/**
	 * Crea el dialog donde muestra el listado de los distintos paises
	 *
	 */
	protected void crearDialogPais() {
		final Dialog dialog_tipo = new Dialog(this);
		dialog_tipo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_tipo.setContentView(R.layout.b2b_dialog_pais);
		// Set layout size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The dialog's window attributes are copied and widened to fill the screen, and are
        // applied after show, once the window exists.
        lp.copyFrom(dialog_tipo.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog_tipo.show();
        dialog_tipo.getWindow().setAttributes(lp);
		ListView lista = (ListView)dialog_tipo.findViewById(R.id.lista);
		Button cancelar=(Button)dialog_tipo.findViewById(R.id.cancelar);
        final PaisAdapter adapter;  
        // When paises is null, the list has no adapter and the dialog shows no countries.
        if (paises!=null){
	        adapter=new PaisAdapter( paises,this);
	        lista.setAdapter(adapter);
        }
		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_tipo.dismiss();
			}
		});
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
				// The clicked position indexes paises directly because the adapter was built on
				// that same list. The choice updates prefijo, the label and countryCode, and
				// comprobarNumero then uses that countryCode as its region.
				Pais n = paises.get(position);
				prefijo=n.getDial_code();
				prefijo_txt.setText(n.getDial_code());
                countryCode = n.getCode();
				dialog_tipo.dismiss();
			}
		});

		dialog_tipo.show();
	}
	private void dameCountryCode(String prefijo){
		// This rebuilds paises from the asset and sets countryCode from the entry whose dial_code
		// equals "+" plus the given prefix, ignoring case.
		paises=new ArrayList<Pais>();
		try {
			JSONArray m_jArry = loadJSONFromAsset();
			for (int i = 0; i < m_jArry.length(); i++) {
				JSONObject e = m_jArry.getJSONObject(i);
				Pais pais = new Pais();
				pais.setCode(e.getString("code"));
				pais.setDial_code(e.getString("dial_code"));
				pais.setName(e.getString("name"));
				paises.add(pais);
				// The loop does not stop on a match, so when several entries share a dial code the
				// last one wins; when nothing matches, countryCode keeps its value.
				if (e.getString("dial_code").equalsIgnoreCase("+"+prefijo)){
					countryCode=e.getString("code");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Carga el JSONARRAY que contiene los distintos paises
	 */
	private void leerJson(String countryCode) {
		// This rebuilds paises and, for the entry whose code matches the given country, sets
		// prefijo and the prefix label; again the last match wins and no match keeps the previous
		// prefix.
		paises=new ArrayList<Pais>();
		try {
			JSONArray m_jArry = loadJSONFromAsset();
			for (int i = 0; i < m_jArry.length(); i++) {
				JSONObject e = m_jArry.getJSONObject(i);
				Pais pais = new Pais();
				pais.setCode(e.getString("code"));
				pais.setDial_code(e.getString("dial_code"));
				pais.setName(e.getString("name"));
				paises.add(pais);
				if (e.getString("code").equalsIgnoreCase(countryCode)){
					prefijo=e.getString("dial_code");
					prefijo_txt.setText(prefijo);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Carga el json con los datos de los distintos paises
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONArray loadJSONFromAsset() throws JSONException {
		String json = null;
		JSONArray jsonArray=null;
		try {
			// Every element of the JSONPrefijos.json asset must have code, dial_code and name
			// keys, or the loops in leerJson and dameCountryCode throw JSONException at that
			// element. An IOException here makes the method return null.
			InputStream is = getAssets().open("JSONPrefijos.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
			jsonArray = new JSONArray(json);
			
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return jsonArray;
	}	
	/**
	 * Adaptador del listado de paises
	 *
	 */
	public class PaisAdapter extends BaseAdapter{
		private ArrayList<Pais> listaRecursos;
	    private Context context;
	    public ArrayList<Pais> getListaSitios() {
	        return listaRecursos;
	    }
	    public void setListaSitios(ArrayList<Pais> listaSitios) {
	        this.listaRecursos = listaSitios;
	    }
	    
	    public Context getContext() {
	        return context;
	    }
	    public void setContext(Context context) {
	        this.context = context;
	    }
	    
	    public PaisAdapter( ArrayList<Pais> listaSitios, Context context ){
	        this.listaRecursos = listaSitios;
	        this.context = context;
	    }
	    
		@Override
		public int getCount() {
			// Item ids are simply positions, which the country dialog's click listener uses as
			// indexes into paises.
			return listaRecursos.size();
		}
		@Override
		public Object getItem(int arg0) {
			return listaRecursos.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		
	    TextView titulo;
	    @Override
	    // una vista para cada elemento
	    public View getView(int arg0, View arg1, ViewGroup arg2){
	        // Each row uses the platform's simple_dropdown_item_1line layout, with the country
	        // name in text1.
	        View vi = arg1;
	        if (arg1 == null){
	            LayoutInflater li = LayoutInflater.from(context);
	            vi = li.inflate(android.R.layout.simple_dropdown_item_1line, arg2, false);
	            titulo = (TextView)vi.findViewById(android.R.id.text1);
	        }else{
				LayoutInflater li = LayoutInflater.from(context);
	            vi = li.inflate(android.R.layout.simple_dropdown_item_1line, arg2, false);
	            titulo = (TextView)vi.findViewById(android.R.id.text1); 
	        }
            titulo.setText((listaRecursos).get(arg0).getName());
	            
	        return vi;
	    }   
	}
	/**
	 * Create and populate Spinner 
	 * @param resultado
	 */
	public void addItemsOnSpinner(ArrayList<Empresa> resultado) {
		// The names are added in the same order as resultado, which is the empresas list filled by
		// TraerListadoEmpresas, so a spinner position is also an index into empresas.
		List<String> list = new ArrayList<String>();
		for (Empresa n : resultado){
			list.add(n.getNombre());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.b2b_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		ArrayList<String> nombresEmpresas= new ArrayList<String>();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// This selection is sent as empresa unless the empresa text field holds text when
				// Guardar is pressed.
				empresaSeleccionada=empresas.get(position).getNombre();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	
	private class Bajar_Imagen extends AsyncTask<String, Void, Bitmap> {
		Boolean ok;
		protected void onPreExecute(){
	    }
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bmImg = null;
			URL myFileUrl;
			try {
				myFileUrl = new URL(url);
				// The URL is the stored AVATAR preference passed in by actualizarAvatar.
				Log.v("Configurar.url", url);
			
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			//Calculo de escalado
        	int scale = 3;
        	// The sample size defaults to 3 and is recomputed only when a stored dimension exceeds
        	// 100. In that case it is 2 raised to the rounded log base 0.5 of 400 over the larger
        	// side: a larger side of 1600 gives log0.5(0.25) = 2 and a scale of 4.
        	if (options.outHeight > 100 || options.outWidth > 100){
        		scale = (int) Math.pow(2, (int) Math.round( Math.log(400 / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        	}
        	//Fin calculo escalado
        	options.inSampleSize = scale;

			// A MalformedURLException is logged and an IOException is ignored; both leave bmImg
			// null.
			bmImg = BitmapFactory.decodeStream(is,null,options);
			} catch (MalformedURLException e){
				e.printStackTrace();
			} catch (IOException e) {}
			return bmImg;
		}
		@Override
		protected void onPostExecute(Bitmap va){
			// A null bitmap from a failed download clears the avatar image.
			avatar.setImageBitmap(va);
	    	WeakHashMap<Bitmap, WeakReference<Bitmap>> objReferenciaDebilBitmaps = new WeakHashMap<Bitmap, WeakReference<Bitmap>>();
	    	acceso.RegristrarReferenciaDebilBitmap(va, objReferenciaDebilBitmaps);
		}
	}
	// ======================================== SET TOKEN LISTENER INTERFACE =========================================================
	@Override
	public void onTokenAdded(Object token) {
		// Both token callbacks rebuild the token text through updateTokenConfirmation.
		updateTokenConfirmation();
		System.out.println();
	}

	@Override
	public void onTokenRemoved(Object token) { updateTokenConfirmation(); }

	/*
	 * Builds a text with the current tokens in the view.
	 */
	private void updateTokenConfirmation() {
		StringBuilder sb = new StringBuilder("Current tokens:\n");
		for (Object token: completionView.getObjects()) {
			sb.append(token.toString());
			sb.append("\n");
		}
	}
	
	/*Asyncronous task which gets the companies list.
	 * */
	public class TraerListadoEmpresas extends AsyncTask<String, Void, ArrayList<Empresa>>{
		public TraerListadoEmpresas(){
			
		}
	    protected void onPreExecute(){}
		@Override
		protected ArrayList<Empresa> doInBackground(String... params) {
			// The empresas field is replaced before the request, and the spinner's listener reads
			// this same list by position.
			empresas=new ArrayList<Empresa>();
	 		try {
	 			CallsWebServices.getInstance();
	 			JSONArray jsonArray = CallsWebServices.getTOjsonCodeIgniter(Configurar.this, 
	 					Enumerados.UrlApiCodeIgniter+"/empresa/getListB2b");
	 			// Each element must have id, nombre and direccion keys. A missing key throws, and
	 			// the exception is caught, so the list returned holds only the companies parsed
	 			// before it; the result is never null.
	 			if(jsonArray != null){
        			for(int i=0;i< jsonArray.length();i++){
        				JSONObject json = jsonArray.getJSONObject(i);
        				Empresa item = new Empresa();
        				item.setId(json.getString("id"));
        				item.setNombre(json.getString("nombre"));
        				item.setDireccion(json.getString("direccion"));
        				empresas.add(item);
        			}
	 			}
	 		} catch (Exception e){}
			return empresas;
		}
		@Override
        protected void onPostExecute(ArrayList<Empresa> resultado){
			if (resultado!=null){
				addItemsOnSpinner(resultado);
			}else{
				acceso.mostrarMensaje(Configurar.this,"error");
			}
		}
	}
	/*Searches the server for tags matching the typed text. 
	 * */
	private class BuscarTags extends AsyncTask<Context, Void, ArrayList<Tag>>{
		String cadena;
		public BuscarTags(String cadena){
			this.cadena=cadena;
		}
	    protected void onPreExecute(){ }
		@Override
		protected ArrayList<Tag> doInBackground(Context... params){
			ArrayList<Tag> listado = null;
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
 			// All spaces are removed from the typed text before it is sent as the cadena
 			// parameter.
 			cadena = cadena.replace(" ", "");
 			
 			data.add(new BasicNameValuePair("cadena", cadena));
 			
 			JSONArray jsonArray;
			try {
				CallsWebServices.getInstance();
		 		jsonArray = CallsWebServices.postTOjsonCodeIgniter(Configurar.this,Enumerados.UrlApiCodeIgniter+"/usuario/getTags", data, false); 
		 		if(jsonArray != null){
		 			listado = new ArrayList<Tag>();
        			for(int i=0;i< jsonArray.length();i++){
        				boolean anadir = true;
        				Log.v("TAG","Devuelve algo");
    	 				JSONObject json = jsonArray.getJSONObject(i);
	 					Tag tag = new Tag(json.getString("id"),json.getString("name"));
	 					// Server tags whose names already appear in tags, ignoring case, are
	 					// skipped, so repeated searches do not add duplicate suggestions.
	 					for (Tag aux:tags){
	 						if (aux.getNombre().equalsIgnoreCase(tag.getNombre())){
	 							anadir= false;
	 							break;
	 						}
	 					}
	 					if (anadir)
	 						listado.add(tag);
    	 			}
		 		// A null JSON array leaves listado null, and onPostExecute then changes nothing.
		 		return listado;
		 		}
			}catch (Exception e){Log.e("MYAPP", "exception", e);return listado;}
			return listado;

		}
		@Override
        protected void onPostExecute(ArrayList<Tag> respuesta){
			if (respuesta != null){
				// New tags are appended to the shared tags list and the adapter is told so the
				// suggestions refresh.
				tags.addAll(respuesta);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*Sends information to the servers. 
	 * */
	private class UpdatePerfil extends AsyncTask<Context, Void, JSONArray>{
		public UpdatePerfil(){
			
		}
	    protected void onPreExecute(){}
		@Override
		protected JSONArray doInBackground(Context... params) {
 			
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
 			
 			// The password parameters are sent only when their fields are filled, each passed
 			// through Utils.convertirMD5 first.
 			if(!actual.getText().toString().equalsIgnoreCase(""))
 			data.add(new BasicNameValuePair("oldPassword", Utils.convertirMD5(actual.getText().toString())));
 			
 			if(!nueva.getText().toString().equalsIgnoreCase(""))
 			data.add(new BasicNameValuePair("newPassword", Utils.convertirMD5(nueva.getText().toString())));
 			
			data.add(new BasicNameValuePair("nombre", nombre_usuario.getText().toString()));
			
			data.add(new BasicNameValuePair("empresa", empresaSeleccionada));
			
			data.add(new BasicNameValuePair("apellido", apellidos_relative.getText().toString()));
			
			// The phone sent is numeroSeleccionado, set by comprobarNumero only for a valid
			// number; an empty phone field sends its earlier value, which starts as "".
			data.add(new BasicNameValuePair("telefono", numeroSeleccionado));
			
			data.add(new BasicNameValuePair("calle", direccion_relative.getText().toString()));
			
			data.add(new BasicNameValuePair("numero", numero_relative.getText().toString()));
			
			data.add(new BasicNameValuePair("ciudad", ciudad_relative.getText().toString()));
			
			data.add(new BasicNameValuePair("titulacion", titulacion_relative.getText().toString()));
			
			data.add(new BasicNameValuePair("experiencia", experiencia_relative.getText().toString()));
			// No tags sends an empty taguser. Otherwise ArrayList.toString builds the value, so
			// tokens X and Y with wrapper q give "[qXq, qYq]". cadena_tags is never null here
			// because crearJsonTags runs before the task starts.
			if (cadena_tags.size()==0)
				data.add(new BasicNameValuePair("taguser", ""));
			else
			data.add(new BasicNameValuePair("taguser", cadena_tags.toString()));
			
			JSONArray jsonArray = null;
			try {
				CallsWebServices.getInstance();
				// Any exception leaves jsonArray null, and onPostExecute then saves nothing.
				jsonArray = CallsWebServices.postTOjsonCodeIgniter(Configurar.this, Enumerados.UrlApiCodeIgniter+"/usuario/updateUserInfo" , data);
			} catch (Exception e){}
			return jsonArray;
		}
		@Override
        protected void onPostExecute(JSONArray respuesta){
			// On success, preferences are updated first so that ComprobarContrasena receives the
			// new password when one was set.
			if(respuesta!=null){
				guardarPreferenciasUsuario();
	      	    ComprobarContrasena comp = new ComprobarContrasena(Configurar.this, cp.getString(MisPreferencias.EMAIL), cp.getString(MisPreferencias.CONTRASENA), cp.getString(MisPreferencias.TOKEN), cp.getString(MisPreferencias.ID_GOOGLE), 1);
	      	    comp.comprobarContrasena();
			}
		}
	}	
	
	private class EnviarCurriculum extends AsyncTask<Context, Integer, String> implements DialogInterface.OnDismissListener{
		ProgressDialog dialog_ce;
		File enviar;
		
		public EnviarCurriculum(File enviar){
			this.enviar=enviar;
		}
		@Override
	    protected void onPreExecute(){
			// The progress dialog is created and shown before the upload starts, and onPostExecute
			// dismisses it.
			if (Configurar.this != null){
				Configurar.this.runOnUiThread(new Runnable() {
		               public void run() {
		            	   dialog_ce= new ProgressDialog(Configurar.this);
		            	   dialog_ce.setMessage(Configurar.this.getResources().getString(R.string.subiendo_curriculum));
		            	   dialog_ce.setIndeterminate(true);
		            	   dialog_ce.setCancelable(true);
		            	   dialog_ce.show();
		               }
		          });
			}
	    }
		@Override
		protected String doInBackground(Context... params) {
			HttpClient httpclient = new DefaultHttpClient();
	    	try {
	    		HttpPost httppost = new HttpPost(Enumerados.UrlApiCodeIgniter+"/usuario/updateUserCV");
	    		StringBody id_usuario_enviar = new StringBody(cp.getString(MisPreferencias.ID_USUARIO));
	    		MultipartEntity reqEntity = new MultipartEntity();
	    		// The file goes in the curriculum part and the user id from preferences in the
	    		// userid part.
	    		if (enviar!=null){
	    			FileBody fileBody = new FileBody(enviar);
	    			reqEntity.addPart("curriculum",fileBody);
	     		}
	    		reqEntity.addPart("userid", id_usuario_enviar);
	            httppost.setEntity(reqEntity);
	            System.out.println("executing request " + httppost.getRequestLine());
	            HttpResponse response = null;
	             try {
	            	 response = httpclient.execute(httppost);
	             } catch (ClientProtocolException e) {
	             e.printStackTrace();
	             } catch (IOException e) {
	             e.printStackTrace();
	             }
	             if (response == null){
	            	 return null;
	             }
	             HttpEntity resEntity = response.getEntity();
	             System.out.println("----------------------------------------");
	            System.out.println(response.getStatusLine());
	            if (resEntity != null) {
	               System.out.println("Response content length: " + resEntity.getContentLength());
	               InputStream is = resEntity.getContent();
	               if (is!=null){
	                Writer writer = new StringWriter();
	                char[] buffer = new char[1024];
	                try {
	                    Reader reader = new BufferedReader( new InputStreamReader(is,"UTF-8"));
	                    int n;
	                    while ((n = reader.read(buffer)) != -1) {
	                            writer.write(buffer, 0, n);
	                    }
	                } finally {
	                        is.close();
	                }
	                System.out.println("Response content: "  + writer.toString());
	                try {
	                	JSONObject jsonResp = new JSONObject(writer.toString());
	               
	                	// This line extract the result
	                	if ((jsonResp.getJSONObject("response").getString("result")).equalsIgnoreCase("ok")){
	                		JSONArray jsonArray =  jsonResp.getJSONArray("data");
	                		if (jsonArray!=null){
	                			JSONObject json = jsonArray.getJSONObject(0);
	                			cp.setString(MisPreferencias.CURRICULUM, json.getString("curriculum"));
	                		}
	                		return cp.getString(MisPreferencias.CURRICULUM);
	                	}
	                } catch (JSONException e) {
	                	e.printStackTrace();
	                }
	               }else{
	                    System.out.println("Response nothing: ");
	               }
	            }
	            // The response entity is consumed only on paths that fall through, not after an
	            // early return.
	            Utils.EntityUtils.consume(resEntity);
	    	}catch (IllegalStateException e) {
		     	e.printStackTrace();
	      	}catch (IOException e) {
			e.printStackTrace();
			}finally {
	        	try {httpclient.getConnectionManager().shutdown();} catch (Exception ignore) {}
	   		}
	   		return null;
		}
	    @Override
	    protected void onPostExecute(String respuesta){
	    	// The progress dialog is always dismissed; the success dialog appears only for a
	    	// non-null result, so a failed upload shows no message.
	    	dialog_ce.dismiss();
			if(respuesta!=null){
				AlertDialog.Builder myDialog = new AlertDialog.Builder(Configurar.this);
				myDialog.setTitle(getString(R.string.curriculum));
				myDialog.setMessage(getString(R.string.curriculum_bien));
				myDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1){}
				});
		    	myDialog.show();
			}
	  	}
		@Override
		public void onDismiss(DialogInterface dialog) {
			 // Dismissing a dialog that has this task as its listener cancels the upload.
			 this.cancel(true);
			
		}
	}
}
