/*
 * Hands out header typefaces; harlows always returns the system serif face, whatever the context.
 */
package com.dradaren.utils.tiposLetra;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Tipos de letra de los encabezados. No hay fichero de fuente: se usa una del sistema.
 */
public class TipoLetra {

	public TipoLetra() {
	}

	public Typeface harlows(Context context) {
		return Typeface.SERIF;
	}
}
