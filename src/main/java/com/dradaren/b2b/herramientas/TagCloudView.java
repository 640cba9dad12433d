/*
 * Builds a tag cloud as a vertical stack of horizontal rows. Each tag's text size and colour are
 * scaled linearly between the given bounds by where its count falls between the smallest and
 * largest counts. The first pass finds that count range. The second creates each TextView,
 * measures it, and puts it in the current row, starting a new row when the current one would
 * exceed width.
 */
package com.dradaren.b2b.herramientas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaren.b2b.objetos.ObjetoLibreriaTag;
import com.dradaren.b2b.tags.ListadoTag;

import java.util.List;

/**
 * Tag cloud of width x height pixels: each tag's name in rows, its text size between tamanoMin and
 * tamanoMax (sp) and its colour between colorMin and colorMax ({r, g, b, a}, 0..1) by its count.
 * A tap on a tag opens ListadoTag with the tag's id.
 */
public class TagCloudView extends LinearLayout {

	public TagCloudView(final Activity activity, int width, int height, List<ObjetoLibreriaTag> tags,
			int tamanoMin, int tamanoMax, int separacion, float[] colorMin, float[] colorMax) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));

		int minCount = Integer.MAX_VALUE, maxCount = Integer.MIN_VALUE;
		for (ObjetoLibreriaTag tag : tags) {
			minCount = Math.min(minCount, tag.getCount());
			maxCount = Math.max(maxCount, tag.getCount());
		}

		LinearLayout fila = null;
		int anchoFila = 0;
		for (final ObjetoLibreriaTag tag : tags) {
			// 0 for the least used tag, 1 for the most used one.
			float peso = maxCount > minCount ? (float) (tag.getCount() - minCount) / (maxCount - minCount) : 1;
			TextView texto = new TextView(activity);
			texto.setText(tag.getName());
			// With counts 2, 5 and 8, the tag with 5 gets peso 0.5, so sizes 12 to 24 give it 18
			// sp; when all counts are equal, every tag gets peso 1 and the maximum size.
			texto.setTextSize(tamanoMin + (tamanoMax - tamanoMin) * peso);
			// Color.argb takes alpha first, hence index 3, the a of {r, g, b, a}, leads.
			texto.setTextColor(Color.argb(canal(colorMin, colorMax, 3, peso), canal(colorMin, colorMax, 0, peso),
					canal(colorMin, colorMax, 1, peso), canal(colorMin, colorMax, 2, peso)));
			texto.setPadding(separacion / 2, separacion / 2, separacion / 2, separacion / 2);
			texto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ListadoTag.class);
					intent.putExtra("idTienda", tag.getId());
					activity.startActivity(intent);
				}
			});
			// Unspecified measure specs give the text's natural width including padding, which is
			// needed for wrapping before any layout pass.
			texto.measure(0, 0);
			// Greedy wrapping: a tag wider than width still goes alone on a fresh row.
			if (fila == null || anchoFila + texto.getMeasuredWidth() > width) {
				fila = new LinearLayout(activity);
				fila.setGravity(Gravity.CENTER_VERTICAL);
				addView(fila);
				anchoFila = 0;
			}
			fila.addView(texto);
			anchoFila += texto.getMeasuredWidth();
		}
	}

	private static int canal(float[] colorMin, float[] colorMax, int i, float peso) {
		// Interpolates one 0..1 channel and scales it to 0..255 by truncation: 0.2 to 1.0 at peso
		// 0.5 gives 0.6, so 153.
		return (int) ((colorMin[i] + (colorMax[i] - colorMin[i]) * peso) * 255);
	}
}
