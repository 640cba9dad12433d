/*
 * Each layout pass throws the children away and asks the adapter for every view again. The views
 * are placed left to right and their widths summed in anchoTotal. Scrolling moves scrollX within
 * that width, and taps map back to positions through the children's bounds. Any adapter change
 * just requests a new layout.
 */
package com.dradaren.utils.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lista horizontal: pone las vistas del adaptador una al lado de otra, se desplaza arrastrando con
 * el dedo y un toque sobre una vista avisa al OnItemClickListener con su posición.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adaptador;
	private int anchoTotal;
	private final GestureDetector detector;

	private final DataSetObserver observador = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Example: three 200 px items in a 450 px view give a limit of 150, and scrollX
				// stays between 0 and 150.
				int maximo = Math.max(0, anchoTotal - getWidth());
				scrollTo(Math.max(0, Math.min(maximo, getScrollX() + (int) distanceX)), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adds scrollX because the children are laid out in content coordinates.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View hijo = getChildAt(i);
					if (x >= hijo.getLeft() && x < hijo.getRight()) {
						// The child index equals the adapter position, since onLayout adds one
						// child per position in order.
						performItemClick(hijo, i, adaptador.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adaptador;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adaptador != null) {
			// Unregisters from the old adapter so that its changes no longer lay this view out
			// again.
			adaptador.unregisterDataSetObserver(observador);
		}
		adaptador = adapter;
		if (adaptador != null) {
			adaptador.registerDataSetObserver(observador);
		}
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		removeAllViewsInLayout();
		anchoTotal = 0;
		if (adaptador == null) {
			return;
		}
		int alto = bottom - top;
		for (int i = 0; i < adaptador.getCount(); i++) {
			// No convertView is passed, so every pass gets fresh views.
			View hijo = adaptador.getView(i, null, this);
			LayoutParams lp = hijo.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(hijo, -1, lp, true);
			// The width is unlimited and the height fixed to this view's height.
			hijo.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY));
			hijo.layout(anchoTotal, 0, anchoTotal + hijo.getMeasuredWidth(), alto);
			anchoTotal += hijo.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, even ones a child consumes. Because onDown returns true,
		// it keeps tracking the whole gesture.
		boolean gesto = detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || gesto;
	}
}
