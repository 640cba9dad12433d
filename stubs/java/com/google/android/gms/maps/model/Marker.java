// Stand-in for the Google Maps API v2 Marker: a marker held by the GoogleMap stand-in. Its info window
// is the View the map's InfoWindowAdapter gives; nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final GoogleMap map;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(String id, MarkerOptions options, GoogleMap map) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.map = map;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Opens this marker's info window, as a tap on the marker does. The window is the adapter's
	 * getInfoWindow, or its getInfoContents when that is null; with no adapter there is no View.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		infoWindow = null;
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null)
				infoWindow = adapter.getInfoContents(this);
		}
		// Never reset, as there is no hideInfoWindow; the real flag clears when the window closes.
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The View of the open info window, or null. */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
