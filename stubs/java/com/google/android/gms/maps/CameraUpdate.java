// Stand-in for the Google Maps API v2 CameraUpdate: holds the target and/or zoom that
// GoogleMap.moveCamera/animateCamera apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** Null: the target stays as it is. */
	final LatLng target;
	/** NaN: the zoom stays as it is. */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
