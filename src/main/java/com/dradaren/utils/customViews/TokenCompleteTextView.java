/*
 * Tokens live as spans in the field's Editable. addObject and replaceText insert them through
 * insertarToken, getObjects reads them back, and the TextWatcher removes them. beforeTextChanged
 * gathers the tokens the coming edit overlaps into rotos, and afterTextChanged deletes what is
 * left of each. The chosen dropdown item reaches replaceText through seleccionado, which
 * convertSelectionToString sets just before.
 */
package com.dradaren.utils.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Campo de autocompletado que convierte cada elemento elegido en un token. Cada token ocupa ",,"
 * en el texto, tapado por un span que dibuja la vista que la subclase crea para el objeto; lo que
 * queda fuera de los tokens es lo que el usuario está escribiendo. Borrar parte de un token lo
 * quita entero.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

	public interface TokenListener {
		void onTokenAdded(Object token);
		void onTokenRemoved(Object token);
	}

	private final Tokenizer tokenizer = new CommaTokenizer();
	private TokenListener listener;
	private Object seleccionado;
	/**
	 * Holds the tokens hit by the edit in progress: filled before the change, emptied after it.
	 */
	private final ArrayList<TokenSpan> rotos = new ArrayList<TokenSpan>();

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(tokenizer);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (count > 0) {
					// Tokens tocados por el borrado o la sustitución
					for (TokenSpan t : ((Spanned) s).getSpans(start, start + count, TokenSpan.class)) {
						rotos.add(t);
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copied and cleared first, because deleting below fires this watcher again inside
				// the loop.
				ArrayList<TokenSpan> quitar = new ArrayList<TokenSpan>(rotos);
				rotos.clear();
				for (TokenSpan t : quitar) {
					int inicio = s.getSpanStart(t);
					int fin = s.getSpanEnd(t);
					// The span is removed before the text, so the nested beforeTextChanged from
					// the delete doesn't collect this token a second time.
					s.removeSpan(t);
					// A start of -1 means the edit already took the span out along with its text.
					// Nothing is left to delete, but the listener still hears of the removal.
					if (inicio >= 0 && fin > inicio) {
						s.delete(inicio, fin);
					}
					if (listener != null) {
						listener.onTokenRemoved(t.objeto);
					}
				}
			}
		});
	}

	/**
	 * Vista que se dibuja en el campo para el token del objeto
	 */
	protected abstract View getViewForObject(Object objeto);

	public void setTokenListener(TokenListener listener) {
		this.listener = listener;
	}

	/**
	 * Añade el objeto como token al final del campo
	 */
	public void addObject(Object objeto) {
		int fin = getText().length();
		insertarToken(objeto, fin, fin);
	}

	/**
	 * Objetos de los tokens que hay en el campo, en el orden en que se añadieron
	 */
	public List<Object> getObjects() {
		ArrayList<Object> objetos = new ArrayList<Object>();
		Editable texto = getText();
		for (TokenSpan t : texto.getSpans(0, texto.length(), TokenSpan.class)) {
			objetos.add(t.objeto);
		}
		return objetos;
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// replaceText recibe solo el texto: se guarda el objeto elegido en la lista
		seleccionado = selectedItem;
		return super.convertSelectionToString(selectedItem);
	}

	@Override
	protected void replaceText(CharSequence text) {
		clearComposingText();
		int fin = getSelectionEnd();
		// CommaTokenizer finds where the typed word starts. For example, with ",,ma" and the
		// cursor at 4 it returns 2, so only "ma" is replaced.
		int inicio = tokenizer.findTokenStart(getText(), fin);
		// An object already shown as a token isn't added twice; the typed text is simply dropped.
		if (getObjects().contains(seleccionado)) {
			getText().delete(inicio, fin);
		} else {
			insertarToken(seleccionado, inicio, fin);
		}
	}

	private void insertarToken(Object objeto, int inicio, int fin) {
		SpannableStringBuilder token = new SpannableStringBuilder(",,");
		token.setSpan(new TokenSpan(objeto), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getText().replace(inicio, fin, token);
		// Moves the cursor to the end so typing continues after the new token.
		setSelection(getText().length());
		if (listener != null) {
			listener.onTokenAdded(objeto);
		}
	}

	/**
	 * Span que dibuja la vista del token en lugar de sus ",,"
	 */
	private class TokenSpan extends ReplacementSpan {
		final Object objeto;
		final View vista;

		TokenSpan(Object objeto) {
			this.objeto = objeto;
			// The view is made once per token and reused for every measure and draw.
			this.vista = getViewForObject(objeto);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			int libre = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			vista.measure(libre, libre);
			// Laid out at its measured size because it has no parent to do it, so its children
			// have positions when it is drawn.
			vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
			if (fm != null) {
				// La línea crece hacia arriba si la vista es más alta que el texto
				int falta = vista.getMeasuredHeight() - (fm.descent - fm.ascent);
				// Example: a 40 px view on a line whose descent minus ascent is 30 raises ascent
				// by 10.
				if (falta > 0) {
					fm.ascent -= falta;
					fm.top = fm.ascent;
				}
			}
			return vista.getMeasuredWidth();
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			canvas.save();
			// Lines up the view's bottom with the line's bottom, starting at the span's x.
			canvas.translate(x, bottom - vista.getMeasuredHeight());
			vista.draw(canvas);
			canvas.restore();
		}
	}
}
