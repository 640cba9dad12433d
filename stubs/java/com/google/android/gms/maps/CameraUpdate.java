// Stand-in for the Google Maps API v2 CameraUpdate: the map stand-in has no camera, so it holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
