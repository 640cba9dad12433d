// Stand-in for the Google Maps API v2 BitmapDescriptor: a marker icon; nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
