/*
 * Touches reach this layout before the map. While the info window passed to
 * setMarkerWithInfoWindow is shown, each touch is moved into the window's coordinates and offered
 * to its view first. Only when the window doesn't take a touch does the map get it. init must be
 * called before any touch is forwarded, and setMarkerWithInfoWindow again whenever another window
 * opens.
 */
package com.dradaren.utils.mapas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Container of the map that passes touches to the views of the info window on show, which the map
 * only draws, so that its buttons can be pressed.
 */
public class MapWrapperLayout extends RelativeLayout {

	/**
	 * Height of the marker: the info window sits this far above the marker's point.
	 */
	private int bottomOffsetPixels;
	private GoogleMap map;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The map whose info windows get the touches. The info window adapter centres the camera on the
	 * marker whose window it opens, so the marker is at the centre of this layout.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Called by the info window adapter with the view it gives the map. The view keeps the marker
	 * as its tag for OnInfoWindowElemTouchListener, and is measured and laid out as the map draws
	 * it, so that touches find its children.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
		infoWindow.setTag(marker);
		infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean tratado = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// From this layout's coordinates to the window's: its bottom centre is bottomOffsetPixels
			// above the centre of the map.
			MotionEvent copia = MotionEvent.obtain(ev);
			// Example: with a 1000x800 layout, a 300x200 window and an offset of 50, the window's
			// top-left sits at (350, 150). A touch there becomes (0, 0), and a touch at (500, 350)
			// becomes its bottom centre (150, 200).
			copia.offsetLocation(infoWindow.getWidth() / 2 - getWidth() / 2,
					infoWindow.getHeight() + bottomOffsetPixels - getHeight() / 2);
			tratado = infoWindow.dispatchTouchEvent(copia);
			// The copy is recycled here because the original event still goes on to the map.
			copia.recycle();
		}
		// A touch the window takes never reaches the map.
		return tratado || super.dispatchTouchEvent(ev);
	}
}
