/*
 * Shows a news list read from an XML feed at Enumerados.UrlNoticias. onCreate starts a
 * DameNoticias task. onPreExecute shows a progress dialog, and doInBackground downloads and parses
 * the feed into the nodelist field off the main thread. onPostExecute then turns each "item"
 * element into a Noticia and binds the list to an AdapterNoticia. That field is the only hand-off
 * between the background and main-thread steps, and it stays null when the download or parsing
 * fails. Each row shows a title, a date, and the description rendered as HTML in a WebView.
 */
package com.dradaren.b2b.noticias;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.Enumerados;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Noticia;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ListadoNoticias extends Activity
{
	ListView lista;
	Utils utils = new Utils();
	/**
	 * Kept as a field so onDestroy can reach the task's dialog.
	 */
	DameNoticias dameNoticias;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b2b_listado_noticias);
		declararVariables();
		dameNoticias = new DameNoticias();
		// The feed URL arrives in doInBackground as Url[0].
		dameNoticias.execute(Enumerados.UrlNoticias);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog belongs to this screen's window, so it goes with it.
		dameNoticias.pDialog.dismiss();
	}

	private void declararVariables()
	{
        lista = (ListView)findViewById(R.id.lista);
        utils.crearEncabezado(ListadoNoticias.this,(LinearLayout)findViewById(R.id.encabezado),getString(R.string.noticias));
	}
	/**
	 * Binds a list of Noticia objects to rows of b2b_fila_noticia; the position of each row in the
	 * list is also its id.
	 */
	public class AdapterNoticia extends BaseAdapter
	{
		private ArrayList<Noticia> listaRecursos;
		private Context context;

		AQuery aq;

		public AdapterNoticia(ArrayList<Noticia> listaSitios, Context context) {
			this.listaRecursos = listaSitios;
			this.context = context;
			aq = new AQuery(context);
		}

		public ArrayList<Noticia> getListaSitios() {
			return listaRecursos;
		}

		public void setListaSitios(ArrayList<Noticia> listaSitios) {
			this.listaRecursos = listaSitios;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context activity) {
			this.context = activity;
		}

		@Override
		public int getCount() {
			// An empty list gives zero rows, leaving the ListView blank.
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

		@SuppressWarnings("deprecation")
        @Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {

			ViewHolder viewH;
			AQuery aq = new AQuery(context);
			// A row is inflated only when the ListView has no view to recycle. The ViewHolder kept
			// as its tag stores the three child views, so a recycled row skips findViewById.
			if (convertView == null) {
				viewH = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.b2b_fila_noticia, arg2, false);
				viewH.tv_titulo = (TextView) convertView.findViewById(R.id.titulo);
				viewH.informacion = (WebView)convertView.findViewById(R.id.informacion);
				viewH.fecha = (TextView)convertView.findViewById(R.id.fecha);
	
				convertView.setTag(viewH);
			} else {
				viewH = (ViewHolder) convertView.getTag();
			}
			if (listaRecursos.get(arg0).getTitulo() != null) {
				viewH.tv_titulo.setText(listaRecursos.get(arg0).getTitulo());
			}

			if (listaRecursos.get(arg0).getFecha() != null) {
				viewH.fecha.setText(listaRecursos.get(arg0).getFecha());
			}
			
			if (listaRecursos.get(arg0).getDescripcion() != null) 
			{
				// JavaScript is switched off before the feed's HTML is loaded, so scripts inside a
				// description do not run.
				viewH.informacion.getSettings().setJavaScriptEnabled(false);
				// The description is loaded as UTF-8 text/html, with empty base and history URLs.
				viewH.informacion.loadDataWithBaseURL("", listaRecursos.get(arg0).getDescripcion(),
	                      "text/html","UTF-8", "");
			}

			return convertView;
		}

		public class ViewHolder {
			TextView tv_titulo;
			WebView informacion;
			TextView fecha;
		}

	
	}
	


	/**
	 * Returns the value of the first child node of the first sTag element under eElement. For
	 * <title>Hola</title> that child is the text node, giving "Hola".
	 */
	private static String getNode(String sTag, Element eElement) {
		// If no sTag element exists, item(0) is null and this line throws NullPointerException;
		// onPostExecute's catch reports it.
		NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		String s;
		// An element with no children, such as <title/>, yields "".
		if (nlList.item(0)==null)
		{
			s = "";
		}
		else
		{
			Node nValue = nlList.item(0);
			s = nValue.getNodeValue();
		}
		return s;

	}
	/**
	 * Fetches and parses the feed in the background, then builds the list on the main thread.
	 */
	private class DameNoticias extends AsyncTask<String, Void, Void> 
	{      
	    /**
	     * The dialog is shown in onPreExecute and dismissed at the end of onPostExecute on every
	     * path, because that method catches any exception before dismissing, or in onDestroy when
	     * the screen goes first.
	     */
	    ProgressDialog pDialog;
	    /**
	     * Set only when parsing succeeds; onPostExecute reads it, since doInBackground returns
	     * nothing.
	     */
	    NodeList nodelist;

	    @Override
	    protected void onPreExecute() {
	      super.onPreExecute();
	      pDialog = new ProgressDialog(ListadoNoticias.this);
	      pDialog.setTitle(ListadoNoticias.this.getResources().getString(R.string.app_name));
	      pDialog.setMessage(ListadoNoticias.this.getResources().getString(R.string.cargando));
	      pDialog.setIndeterminate(false);
	      pDialog.show();
	    }

	    @Override
	    protected Void doInBackground(String... Url) 
	    {
	    	try 
	    	{
	        	// A malformed URL throws here, outside the inner try, so the outer catch logs it
	        	// and nodelist stays null.
	        	URL url = new URL(Url[0]);
	        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        	Document document = null;
	        	try 
	        	{
	        		DocumentBuilder db = dbf.newDocumentBuilder();
	        		// No se resuelven entidades externas del feed
	        		db.setEntityResolver(new EntityResolver() {
	        			@Override
	        			public InputSource resolveEntity(String publicId, String systemId) {
	        				// Every external entity resolves to an empty reader, so the parser
	        				// reads nothing from outside the feed itself.
	        				return new InputSource(new StringReader(""));
	        			}
	        		});
	        		InputStream entrada = url.openStream();
	        		InputSource is = new InputSource(entrada);
	        		// The encoding is fixed to UTF-8 instead of being detected from the stream.
	        		is.setEncoding("UTF-8");
	        		try
	        		{
	        			document = db.parse(is);
	        		}
	        		finally
	        		{
	        			// The stream is closed whether parse returns or throws.
	        			entrada.close();
	        		}
	        	} 
	        	catch (ParserConfigurationException e) 
	        	{
	        		System.out.println("XML parse error: " + e.getMessage());
	        		// Each early return leaves nodelist null, which onPostExecute turns into the
	        		// error message.
	        		return null;
	        	} 
	        	catch (SAXException e) 
	        	{
	        		System.out.println("Wrong XML file structure: " + e.getMessage());
	        		return null;
	

	        	} 
	        	catch (IOException e) 
	        	{
	        		System.out.println("I/O exeption: " + e.getMessage());
	        		return null;
	        	}
	        	// getElementsByTagName searches the whole tree, so every "item" element at any
	        	// depth is included, in document order.
	        	nodelist = document.getElementsByTagName("item");


	        }
	        catch (Exception e) 
	        {
	        	Log.e("Error", e.getMessage());
	        	e.printStackTrace();
	        }
	    	// The result is always null; the parsed nodes travel through nodelist instead.
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void args) 
	    {
	    	try
	    	{
	        	ArrayList<Noticia> noticias = new ArrayList<Noticia>();
	        	// If the fetch or parse failed, nodelist is null and getLength throws. The catch
	        	// below shows the error message and the list stays empty.
	        	for (int i = 0; i < nodelist.getLength(); i++) 
	        	{
	        		Node nNode = nodelist.item(i);
	     

	        		if (nNode.getNodeType() == Node.ELEMENT_NODE) 
	        		{
	        			Element eElement = (Element) nNode;
	        			Noticia noticia = new Noticia();
	        			// Four child texts are copied; link is stored but not shown by the
	        			// adapter.
	        			noticia.setTitulo(getNode("title", eElement));
	        			noticia.setLink(getNode("link", eElement));
	        			noticia.setDescripcion(getNode("description", eElement));
	        			noticia.setFecha(getNode("pubDate", eElement));
	        			noticias.add(noticia);

	        		}
	       	        // The adapter is set inside the loop. When the feed has no item elements, no
	       	        // adapter is set and the list stays empty with no error message.
	       	        AdapterNoticia adapter = new AdapterNoticia(noticias,ListadoNoticias.this);
	        	    lista.setAdapter(adapter);
	        	}
	        } 
	        catch (Exception e) 
	        {
	        	System.out.println("XML parse error: " + e.getMessage());
	        	// Every failure here, including a null nodelist or a missing child tag, shows the
	        	// same "error" message through utils.
	        	utils.mostrarMensaje(ListadoNoticias.this, "error");
	        }

	      pDialog.dismiss();
	    }
	}
	

}
