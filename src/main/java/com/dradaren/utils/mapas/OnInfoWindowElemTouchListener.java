/*
 * Each touch finds its marker by climbing from the button through its parents to the view tagged
 * with a Marker. It then swaps the button's background and calls showInfoWindow, so the map
 * redraws the window with the new look.
 */
package com.dradaren.utils.mapas;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window. The map draws the window as a picture, so
 * the pressed look is shown by redrawing it; a release on the button calls onClickConfirmed with
 * the marker of the window (the tag MapWrapperLayout gives the window's view).
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View ventana = view;
		// The button must sit inside the view that MapWrapperLayout tagged; the climb has no other
		// place to stop.
		while (!(ventana.getTag() instanceof Marker)) {
			ventana = (View) ventana.getParent();
		}
		Marker marker = (Marker) ventana.getTag();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundDrawable(bgDrawablePressed);
			marker.showInfoWindow();
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundDrawable(bgDrawableNormal);
			marker.showInfoWindow();
			// Only a release inside the button's bounds counts as a click; sliding off first just
			// resets the look.
			if (event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight()) {
				onClickConfirmed(view, marker);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundDrawable(bgDrawableNormal);
			marker.showInfoWindow();
			break;
		}
		// Returning false leaves the event to the button's own touch handling as well.
		return false;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
