// Stand-in for the Google Maps API v2 BitmapDescriptor: names the drawable resource a marker icon
// comes from; no bitmap is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
