/*
 * Supplies the contents of Google Maps info windows, filling one shared view with a site's photo,
 * title, address and distance, plus a button that draws a route to the site. Markers are matched
 * to sites by marker id through listaSitiosMarkers. That map is kept only when clase is 1, the
 * only mode the code fills or routes, and mapaEmpresa receives the route request. Each time a
 * window opens, getInfoContents rebinds the views, reattaches the button listener, zooms the
 * camera to the marker and registers the view with mapWrapperLayout.
 */
package com.dradaren.b2b.herramientas;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dradaren.b2b.R;
import com.dradaren.b2b.empresa.MapaEmpresa;
import com.dradaren.utils.interfacetoapps.AroundMeObject;
import com.dradaren.utils.mapas.MapWrapperLayout;
import com.dradaren.utils.mapas.OnInfoWindowElemTouchListener;

import java.util.HashMap;

import org.osmdroid.util.GeoPoint;

public class CustomInfoWindowAdapterMapa  implements GoogleMap.InfoWindowAdapter{
	private View view;
	private Context context;
	TextView tv_titulo,tv_direccion,tv_distancia; 
	ImageView img_foto; 
	Button btn_comoLlegar2; 
	private int clase;
	private MapaEmpresa mapaEmpresa;
	private HashMap<String, AroundMeObject>listaSitiosMarkers;
	private GoogleMap mapa;
	private MapWrapperLayout mapWrapperLayout;
	
	/**
	 * The context must be an Activity, because it is cast to get the inflater. Any clase other
	 * than 1 leaves listaSitiosMarkers and mapaEmpresa null.
	 */
	public CustomInfoWindowAdapterMapa(Context contexts,HashMap<String, AroundMeObject>listaSitiosMarkers,GoogleMap mapa,MapWrapperLayout mapWrapperLayout,int clase,MapaEmpresa mapaEmpresa) {
		this.context=contexts;
		this.mapa=mapa;
		this.mapWrapperLayout=mapWrapperLayout;
		this.clase=clase;
		switch (clase) {
		case 1:
			this.mapaEmpresa=mapaEmpresa;
			this.listaSitiosMarkers=listaSitiosMarkers;

			break;
		default:
			this.mapaEmpresa=null;
			break;
		}
		// The view is inflated once with no parent and reused for every marker, so each opening
		// overwrites the previous window's contents.
		view = ((Activity)context).getLayoutInflater().inflate(R.layout.b2b_custom_info_window, null);
	}
	@Override
	public View getInfoContents(Marker marker) {

		// El marker de la posición propia no tiene sitio: el mapa muestra su ventana por defecto (el título)
		if(marker!=null && clase==1 && listaSitiosMarkers.get(marker.getId())==null)
			return null;
		if(marker!=null && marker.getId()!=null){
			Log.d("id",marker.getId());
			tv_titulo = (TextView) view.findViewById(R.id.tv_titulo); 
			tv_direccion = (TextView) view.findViewById(R.id.tv_direccion); 
			img_foto = (ImageView) view.findViewById(R.id.img_foto); 
			tv_distancia = (TextView) view.findViewById(R.id.tv_distancia); 
			btn_comoLlegar2 = (Button) view.findViewById(R.id.btn_comoLlegar2); 

			// The listener is built anew on each opening with drawables for the pressed and normal
			// states. A route is drawn only when a current position exists and clase is 1.
			OnInfoWindowElemTouchListener listenerBoton = new OnInfoWindowElemTouchListener(btn_comoLlegar2,context.getResources().getDrawable(R.drawable.btn_corazon_enabled),context.getResources().getDrawable(R.drawable.btn_corazon_disabled)) {
				@Override
				protected void onClickConfirmed(View v, Marker marker){
					//boton para llegar
					Location posAct = Utils.getPosicionActual(context);
					if(posAct!=null){
						switch (clase) {
						case 1:
							AroundMeObject sitio = listaSitiosMarkers.get(marker.getId());
							if(mapaEmpresa!=null){
								LatLng pos = new LatLng(posAct.getLatitude(),posAct.getLongitude());
								// The route runs from the device's current position to the geo
								// point of the site mapped to the tapped marker.
								mapaEmpresa.drawRoute(pos, Utils.geoPointToLatLng(sitio.getGeoPoint()));
							}
							break;
						}
						
					}
				}
			};
			// Setting custom OnTouchListener which deals with the pressed state
			// so it shows up
			btn_comoLlegar2.setOnTouchListener(listenerBoton);
			

			if(clase==1){
				setDataSitio(listaSitiosMarkers.get(marker.getId()));	
			}
			//ponemos el zoom al pulsar sobre el 
			mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),16));
		}
		
		// Setting the info window, if there is any, to be automatically shown
		mapWrapperLayout.setMarkerWithInfoWindow(marker, view);
		
		return view;
	}
	
	private void setDataSitio(AroundMeObject aroundMeObject) {
		AQuery aq = new AQuery(context);
		// AQuery loads the photo with memory and file caching and a target width of 150.
		aq.id(img_foto).image(aroundMeObject.getImagen(), true, true, 150, 0);
		tv_titulo.setText(aroundMeObject.getTitulo());
		tv_direccion.setText(aroundMeObject.getDireccion());
		Location posicion = Utils.getPosicionActual(context);
		if(posicion!=null){
			// The distance is a whole number of kilometres, so a result of 12 shows as "12 Km
			// aporx.".
			int distancias = Utils.CalculationByDistanceKILOMETERS(new GeoPoint(posicion.getLatitude(),posicion.getLongitude()),aroundMeObject.getGeoPoint());
			tv_distancia.setText(String.valueOf(distancias)+" Km aporx.");
		}
		else{
			tv_distancia.setText("Distancia no disponible.");
		}
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null makes the map draw its default window frame and ask getInfoContents for
		// the inside.
		return null;
	}
	
}
