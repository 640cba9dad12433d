// Stand-in for the Google Maps API v2 BitmapDescriptorFactory: builds the BitmapDescriptor holders the app asks for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
