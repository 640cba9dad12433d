package com.dradaren.b2b.herramientas;

import android.view.View;

/**
 * Row represents a view that can be added to 
 * an adapter in a listview
 */
public interface Row {

    /**
     * getView returns a view that can be
     * put into a listview or any other
     * listlike structure
     * @param convertView the view to convert
     * @return a converted view
     */
    public View getView(View convertView);

    /**
     * get viewtype gets the type of the row.
     * @return the type of the row
     */
    public int getViewType();

    /**
     * The possibilities of native Rows
     */
    public enum RowType {
        /**
         * Adding a constant adds a row kind. The list adapter's view type count must cover every
         * value getViewType can return.
         */
        IMAGE_ROW,
        DESCRIPTION_ROW,
        COMENTARIO_ROW,
        CHECKIN_ROW,
        NOTICIAS_ROW,
        FILTROS_ROW,
        ALERTAS_ROW,
        EVENTOS_ROW,
        PUBLICIDAD_ROW,
        PUBLICIDAD_VIDEO_ROW,
        PROMO_ROW,
        PROMO_VIP_ROW,
        EXPERIENCIA_ROW,
        EVENTOS_SITIO_ROW,
        MICROPOST_ROW,
        WIDGET_ROW,
        SOCIAL_ROW,
        QUEDADA_ROW;
    }
}
