// Stand-in for the Google Maps API v2 GoogleMap: draws nothing and has no camera to move; keeps its markers,
// polylines and info window adapter in memory, where they can be read back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private InfoWindowAdapter infoWindowAdapter;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options, this);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns void here; the real addPolyline returns a Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/**
	 * Ignored here; the real map changes its tiles.
	 */
	public void setMapType(int type) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}
}
