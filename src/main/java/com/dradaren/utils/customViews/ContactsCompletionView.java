/*
 * Shows each token of TokenCompleteTextView as a grey label with white text holding the object's
 * toString. The padding adds 8 px on the left and right.
 */
package com.dradaren.utils.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Campo de tags: cada token se ve como una etiqueta con el texto del objeto.
 */
public class ContactsCompletionView extends TokenCompleteTextView {

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(Object objeto) {
		TextView etiqueta = new TextView(getContext());
		etiqueta.setText(objeto.toString());
		// getTextSize returns pixels, so the label's text is set in pixels to match the typed text
		// exactly.
		etiqueta.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		etiqueta.setTextColor(Color.WHITE);
		etiqueta.setBackgroundColor(Color.GRAY);
		etiqueta.setPadding(8, 0, 8, 0);
		return etiqueta;
	}
}
