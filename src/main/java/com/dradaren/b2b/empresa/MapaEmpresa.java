/*
 * Shows one company on a Google map. The Empresa arrives serialized in the launching intent, and
 * its coordinates become an AroundMeObject that mapa_anadir turns into a marker; the device's last
 * known position gets a second, plain marker. mMap must be obtained before the wrapper layout is
 * initialised and before any marker is added, and the GPS updates requested in onCreate are
 * released in onDestroy. drawRoute starts a GetRoute task that downloads a directions JSON off the
 * main thread and hands it to pintaRuta, which draws it as a polyline. A missing or unreadable
 * company position shows a message and closes the screen.
 */
package com.dradaren.b2b.empresa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dradaren.b2b.R;
import com.dradaren.b2b.herramientas.CustomInfoWindowAdapterMapa;
import com.dradaren.b2b.herramientas.Utils;
import com.dradaren.b2b.objetos.Empresa;
import com.dradaren.utils.interfacetoapps.AroundMeObject;
import com.dradaren.utils.mapas.DirectionsJSONParser;
import com.dradaren.utils.mapas.MapWrapperLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class MapaEmpresa extends Activity
{
	double latitud, longitud;
	Empresa empresa;
	private GoogleMap mMap;
	public String direccion, mensaje, categoria;
	String dire_google;
	public Bitmap bitmap;
	LatLng latLng_mia;
	/**
	 * Maps each marker id to the item that marker shows; the same map is handed to the info window
	 * adapter, so the adapter can find the item behind a tapped marker.
	 */
	HashMap<String, AroundMeObject> extraMarkerInfo = new HashMap<String, AroundMeObject>();
	private MapWrapperLayout contenedorMapa;
	FragmentManager fragment_manager;
	Utils utils = new Utils();
	View view;
	Handler handler;
	LatLng punto;
	Context context;
	private LocationManager locationManager;
	/**
	 * Kept as a field so onDestroy can unregister the same listener instance it registered.
	 */
	private LocationListenerImpl locationListener;

	/**
	 * Order matters here: empresa must be read from the intent before it is used, and
	 * cargaGoogleMap must run before contenedorMapa.init, which receives mMap; 49 dp is converted
	 * to pixels for that call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2b_maps);
		this.context = this;
		obtener_bundle();
		contenedorMapa = (MapWrapperLayout) findViewById(R.id.rtl_contenedorMapa);
		cargaGoogleMap();
		contenedorMapa.init(mMap, Utils.getPixelsFromDp(this, 49));
		cargaLocationManager();
		AroundMeObject obj = new AroundMeObject();
		obj.setTitulo(empresa.getNombre());
		obj.setLatitud(String.valueOf(empresa.getLatitud()));
		obj.setLongitud(String.valueOf(empresa.getLongitud()));
		obj.setDireccion(empresa.getDireccion());
		// Only the first image, if there is one, becomes the marker item's picture; a null or
		// empty list leaves it null.
		obj.setImagen(empresa.getImagenes() != null && empresa.getImagenes().size() > 0
				? empresa.getImagenes().get(0) : null);
		if (empresa.getLatitud() != null & empresa.getLongitud() != null)
		{
			// A coordinate that does not parse as a number throws here and lands in the catch,
			// which, like a missing coordinate, shows the no_localizacion message and closes the
			// activity.
			try
			{
				GeoPoint geoP = new GeoPoint(Double.valueOf(empresa.getLatitud()),Double.valueOf(empresa.getLongitud()));
				obj.setGeoPoint(geoP);
				mapa_anadir(obj);
				
				// pintaremos en el mapa de googles nuestra localizacion con un marker.
				 latLng_mia = getPosicionActual(context);
			        // With neither a GPS nor a network fix on record, no own-position marker is
			        // added and the company marker stands alone.
			        if (latLng_mia != null)
			        mMap.addMarker(new MarkerOptions().position(latLng_mia).title("latitud=" + latLng_mia.latitude + " longitud=" + latLng_mia.longitude));
				
			} catch (Exception e)
			{
				utils.mostrarMensaje(this, "no_localizacion");
				finish();
			}
		} else
		{
			utils.mostrarMensaje(this, "no_localizacion");
			finish();
		}
	}

	/**
	 * Expects extras holding an Empresa under "empresa"; getExtras() returns null when there are
	 * no extras, and the call then throws.
	 */
	public void obtener_bundle()
	{
		empresa = (Empresa) getIntent().getExtras().getSerializable("empresa");
	}

	private void cargaGoogleMap()
	{
		// The map is fetched only once; later calls keep the existing instance.
		if (mMap == null)
		{
			// obtenemos la instancia del mapa
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		}
	}

	private void cargaLocationManager()
	{
		// obtenemos el manager de localizacion
        locationManager =(LocationManager)getSystemService(LOCATION_SERVICE);

        // configuramos el manager para cuando el gps esté localizado
        //le pasamos como parametros el tipo de proveedor que queremos usar.
        //con los proximos dos parametros, indicamos el tiempo minimo que debe de transcurrir para realizar actualizaciones y la distancia
        //por ultimo el Listener se lo pasamos al metodo instanciando
        locationListener = new LocationListenerImpl();
        // Asks for GPS updates at most every 10000 ms and after at least 1 m of movement. The
        // listener's callbacks have empty bodies, so the position shown on the map comes from
        // getPosicionActual instead.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 1, locationListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The updates asked for in onCreate end with the screen.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Returns the last position the system has cached, trying GPS first and then the network
	 * provider, without waiting for a new fix. It returns null when the service is missing or
	 * neither provider has a cached location.
	 */
	public static LatLng getPosicionActual(Context context)
    {
        LocationManager miPosicion;
        miPosicion=(LocationManager) context.getSystemService(LOCATION_SERVICE);
        LatLng latLng = null;

        if (miPosicion != null)
        {

	        Location localizacion = miPosicion.getLastKnownLocation(LocationManager.GPS_PROVIDER);
         
	        //Obtendremos al latitud y la longitud de la localizacion estimada, y la guardamos como LatLng
	        //ya que es la use para la marca en el mapa
        if (localizacion == null)
           localizacion = miPosicion.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (localizacion != null)
        {
            double lat = localizacion.getLatitude();
            double lng = localizacion.getLongitude();
            latLng = new LatLng(lat, lng);
        }
    }
        return latLng;
    }


	

	/**
	 * When either coordinate is the literal text "null", no marker is added and the camera is left
	 * alone. The info window adapter is installed on every call, after any new marker has been
	 * stored in extraMarkerInfo.
	 */
	public void mapa_anadir(AroundMeObject item_re)
	{
		double lati = 0;
		double longi = 0;
		if (!item_re.getLatitud().equalsIgnoreCase("null") && !item_re.getLongitud().equalsIgnoreCase("null"))
		{
			if (!item_re.getLatitud().equalsIgnoreCase("") && !item_re.getLongitud().equalsIgnoreCase(""))
			{
				lati = Double.parseDouble(item_re.getLatitud());
				longi = Double.parseDouble(item_re.getLongitud());

				LatLng position = new LatLng(lati, longi);
				// Every item gets the same drawable as its marker icon.
				int imagen = R.drawable.direccion_ministerio;
				Hashtable<String, AroundMeObject> tabla1_value = new Hashtable<String, AroundMeObject>();
				if (mMap != null)
				{
					// Añadimos el marker al mapa
					Marker marker = mMap.addMarker(new MarkerOptions().position(position).title(item_re.getTitulo()).snippet(item_re.getDireccion()).icon(BitmapDescriptorFactory.fromResource(imagen)));
					HashMap<String, AroundMeObject> data = new HashMap<String, AroundMeObject>();
					data.put("empresa", item_re);
					// The marker id is the key the info window adapter uses to look up this item.
					extraMarkerInfo.put(marker.getId(), item_re);
				}
			}

			LatLng newLatLng = new LatLng(lati, longi);
			// The camera jumps to zoom 10 on the item and then animates to zoom 14 over 2000 ms,
			// giving a short zoom-in effect.
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 10));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
		}
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapterMapa(context, extraMarkerInfo, mMap, contenedorMapa, 1, this));
	}

	/**
	 * Builds the directions URL from the start and end coordinates with Utils.makeURL and fetches
	 * it in the background. The drawing happens later in pintaRuta, on the main thread.
	 */
	public void drawRoute(LatLng inicio, LatLng fin)
	{
		String urlRuta = Utils.makeURL(inicio.latitude, inicio.longitude, fin.latitude, fin.longitude);
		new GetRoute().execute(urlRuta);
	}

	/**
	 * Each execute shows a progress dialog, downloads the JSON in doInBackground and, back on the
	 * main thread, dismisses the dialog before drawing; a null response only logs.
	 */
	private class GetRoute extends AsyncTask<String, Void, JSONObject>
	{

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(MapaEmpresa.this, "", "Cargando ruta.");
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{

			String rutaURL = params[0];
			return Utils.getJSONfromURL_GET(rutaURL);
		}

		@Override
		protected void onPostExecute(JSONObject respuesta)
		{

			super.onPostExecute(respuesta);
			// Dismissed before the null check, so the dialog closes whether or not the response is
			// usable.
			progressDialog.dismiss();
			if (respuesta != null)
			{
				pintaRuta(respuesta);
			} else
			{
				Log.v("recibimos la ruta", " FALLO ");
			}

		}

	}

	/**
	 * Each route from DirectionsJSONParser is a list of maps whose "lat" and "lng" strings are
	 * parsed into LatLng points and styled 3 wide in blue. A null or empty parse result shows a
	 * toast instead of drawing.
	 */
	private void pintaRuta(JSONObject jObject)
	{
		PolylineOptions lineOptions = null;
		DirectionsJSONParser parser = new DirectionsJSONParser();

		// Starts parsing data
		List<List<HashMap<String, String>>> routes = parser.parse(jObject);
		if (routes != null && routes.size() > 0)
		{

			// Traversing through all the routes
			for (int i = 0; i < routes.size(); i++)
			{
				ArrayList<LatLng> points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();

				// Fetching i-th route
				List<HashMap<String, String>> path = routes.get(i);

				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++)
				{
					HashMap<String, String> point = path.get(j);

					// A point missing either key makes parseDouble throw, and nothing in this
					// method catches it.
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);

					points.add(position);
				}

				// Adding all the points in the route to LineOptions
				lineOptions.addAll(points);
				lineOptions.width(3);
				lineOptions.color(Color.BLUE);
			}

			mMap.addPolyline(lineOptions);
		} else
		{
			Toast.makeText(this, "No ha sido posible calcular la ruta desde su posición actual hasta el destino seleccionada.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Every callback has an empty body, so the GPS updates change nothing on screen; the instance
	 * matters as the handle onDestroy passes to removeUpdates.
	 */
	public class LocationListenerImpl implements LocationListener
	{

		public LocationListenerImpl()
		{
		}

		@Override
		public void onStatusChanged(String proveedor, int estado, Bundle extras)
		{

		}

		@Override
		public void onProviderEnabled(String location)
		{
		}

		@Override
		public void onProviderDisabled(String location)
		{
		}

		@Override
		public void onLocationChanged(Location location)
		{
		}

	}
}
