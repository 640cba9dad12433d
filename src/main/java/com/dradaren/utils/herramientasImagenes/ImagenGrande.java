/*
 * Shows one enlarged image with an optional caption in a title-less activity, driven by the
 * launching intent's extras. A "texto" caption fills the text view and reveals its panel; without
 * one, the panel is removed from the layout. The image comes from "imagen": a digit string picks a
 * resource ID from the "arrayImagenes" extra, and any other string is loaded by AQuery as a URL.
 */
package com.dradaren.utils.herramientasImagenes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dradaren.utils.R;

public class ImagenGrande extends Activity {
	String link;
	String texto;
	RelativeLayout relative_texto;
	AQuery aq = new AQuery(this);
	
	ImageView imageView1;
	TextView text;
	int imagenes [];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Window features must be requested before setContentView, so this call has to come first.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	    setContentView(R.layout.imagen_grande);
	    
	    imageView1 = (ImageView)findViewById(R.id.imagen);
	    text = (TextView)findViewById(R.id.text);
	    relative_texto = (RelativeLayout)findViewById(R.id.relative_texto);
	    
	     
	    Bundle bundle = getIntent().getExtras();  
	     if(bundle.getString("imagen") != null)
	     {
	    	 link =bundle.getString("imagen");
	     }
	     if(bundle.getIntArray("arrayImagenes") != null)
	     {
	    	 imagenes =bundle.getIntArray("arrayImagenes");
	     }
	     if(bundle.getString("texto") != null)
	     {
	    	 texto =bundle.getString("texto");
	     }
	     
	     if(texto!=null)
	     {
	    	 text.setText(texto);
	    	 relative_texto.setVisibility(View.VISIBLE);
	     }
	     else
	     {
	    	 relative_texto.setVisibility(View.GONE);
	     }
	     
	     if(link != null)
			{
				// "0".."4" seleccionan una imagen local del array; cualquier otro valor es una URL
				if(link.equalsIgnoreCase("0")||link.equalsIgnoreCase("1")||link.equalsIgnoreCase("2")||link.equalsIgnoreCase("3")||link.equalsIgnoreCase("4"))
				{
				   // "0" y "1" muestran la primera; "2".."4" la segunda a la cuarta
				   if((imagenes != null)&&(imagenes.length>=Math.max(Integer.parseInt(link), 1)))
					{
					   // Example: "3" with a two-element array fails the length check above (2 <
					   // 3), so no image is set and the view keeps what the layout gives it.
					   if(link.equalsIgnoreCase("0"))
							{
								aq.id(imageView1).image(imagenes[0]);
							}
							if(link.equalsIgnoreCase("1"))
							{
								aq.id(imageView1).image(imagenes[0]);
							}
							if(link.equalsIgnoreCase("2"))
							{
								aq.id(imageView1).image(imagenes[1]);
							}
							if(link.equalsIgnoreCase("3"))
							{
								aq.id(imageView1).image(imagenes[2]);
							}
							if(link.equalsIgnoreCase("4"))
							{
								aq.id(imageView1).image(imagenes[3]);
							}
					}
				}
				else
				{
					// AQuery loads the URL with memory and file caching on, downsampled toward a
					// target width of 400 pixels.
					aq.id(imageView1).image(link, true, true, 400, 0);
				}
			}
	     
	}
	

}
