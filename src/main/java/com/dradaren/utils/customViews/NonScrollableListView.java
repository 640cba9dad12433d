/*
 * Measures itself at its full content height, so the enclosing scroll view does all the scrolling.
 */
package com.dradaren.utils.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView que mide todas sus filas y no se desplaza: va dentro de un ScrollView (menú izquierdo).
 */
public class NonScrollableListView extends ListView {

	public NonScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two bits store
	 * the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Con AT_MOST y un alto enorme la lista mide la suma de todas sus filas
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
