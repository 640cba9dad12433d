/*
 * Turns a camera URI or a gallery pick into a downsampled Bitmap and shows it in the given
 * ImageView. Both paths decode through obtenerBitmapCamara, which caps images at about 400000
 * pixels. The camera path then rotates the result by its EXIF orientation using getDegree and
 * createRotatedBitmap. The gallery path resolves the file path, decodes a temporary copy made by
 * DuplicarArchivo, measures JPEG sizes, and deletes the copy. The stored context is the only
 * shared state, and the gallery path requires it to be an Activity.
 */
package com.dradaren.utils.herramientasImagenes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ImagenesTelefono {
	Context context;
	/**
	 * The context must be an Activity if foto_galeria is used, because that method casts it.
	 */
	public ImagenesTelefono(Context context)
	{
		this.context = context;
	}
	Uri imageUri;

	public Bitmap foto_camara(Uri imageUri,ImageView imageView1)
		{
			
			Uri selectedImage = imageUri;
	    	Bitmap bt = null;
			context.getContentResolver().notifyChange(selectedImage, null);
	    	ContentResolver cr = context.getContentResolver();
			try {
				bt = obtenerBitmapCamara(selectedImage, cr);
				try {
		    		    // ExifInterface reads from a file path, so rotation applies only when the
		    		    // URI path names a readable file; otherwise the exception is printed and
		    		    // the unrotated bitmap is shown.
		    		    ExifInterface ei = new ExifInterface(imageUri.getPath());
		    		    String exifOrientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);	    		 
		    	    	// determine the amount of rotate degree  
						if (bt != null) {
							float degree = getDegree(exifOrientation);
							// The zero check matters because createRotatedBitmap returns null for
							// a zero angle, which would replace the image with null.
							if (degree != 0) {
								bt = createRotatedBitmap(bt, degree);
							}
						}
		    	    	
		                } catch (FileNotFoundException e) {
		    		    	e.printStackTrace();
		    		
		    		    	} catch (IOException e) {
		    		    e.printStackTrace();
		    		} 

				// Any other failure, including a decode error, is logged under the "Camera" tag;
				// bt may then be null and is still returned.
				imageView1.setImageBitmap(bt);
			} catch (Exception e) {
				Log.e("Camera", e.toString());	
				}
			return bt;
		}

	    public  Bitmap obtenerBitmapCamara(Uri uri, ContentResolver mContentResolver) 
	    {
	        try 
	        {
	            InputStream in = mContentResolver.openInputStream(uri);
	            //Decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
	            // pixels are allocated; the stream is consumed, so it is closed and reopened for
	            // the real decode.
	            o.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(in, null, o);
	            in.close();
	            int scale = 1;
	            // This loop finds the smallest integer scale for which w*h/scale² is at most
	            // 400000. For 3000x2000 (6000000 pixels), scale 3 gives 666667 and scale 4 gives
	            // 375000, so the loop stops at 4. Images already within the limit keep scale 1 and
	            // are decoded whole.
	            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > 400000)
	            {
	                scale++;
	            }
	            
	            in = mContentResolver.openInputStream(uri);
	            Bitmap b = null;
	            if (scale > 1) 
	            {
	            	// Backing off one step decodes a bitmap still above the limit (at scale 3,
	            	// 3000x2000 becomes 1000x667), which the exact resize below brings down to
	            	// about 400000 pixels.
	            	scale--;
	                //decodear con inSampleSize
	                BitmapFactory.Options o2 = new BitmapFactory.Options();
	                o2.inSampleSize = scale;
	                b = BitmapFactory.decodeStream(in, null, o2);
	                
	                //redimensionar hasta unos 400000 pixeles
	               
	                int height = b.getHeight();
	                int width = b.getWidth();
	                // This solves x*y = 400000 with x/y = width/height: for 1000x667, y =
	                // sqrt(400000/1.5) ≈ 516 and x ≈ 774, giving 774x516.
	                double y = Math.sqrt(400000/(((double) width) / height));
	                double x = (y / height) * width;
	                
	                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true); 
	                // The intermediate bitmap is recycled as soon as the scaled copy exists, which
	                // frees its pixel memory.
	                b.recycle();
	                b = scaledBitmap;
	                
	                System.gc();
	                
	                
	            } 
	            
	            else 
	            {
	                b = BitmapFactory.decodeStream(in);
	            }
	            in.close();
	            b.getHeight();
				
				
				return b;
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	            // Only IOException yields null here; other runtime failures propagate to the
	            // caller.
	            return null;
	        }
	    }
	    /**
	     * The file path is read from column 1 of the first row. Returns null when the cursor is
	     * empty, the path is null, the file doesn't exist or it cannot be read or copied.
	     */
	    public Bitmap foto_galeria( Intent data, ImageView imageView)
		{
	    	Activity activity = (Activity) context;
	    	
	         Cursor c1 =  activity.managedQuery(data.getData(), null, null, null, null);
			Bitmap bt = null;
			
				if (c1.moveToFirst()) 
				{
					String fotopath = c1.getString(1);
						
					if (fotopath != null){
						
						
						File imgFile = new  File(fotopath);
						
						
						
						if(imgFile.exists())
						{
							Uri selectedImagen = Uri.fromFile(imgFile);
							context.getContentResolver().notifyChange(selectedImagen, null);
							
							obtenerBitmapCamara(selectedImagen, context.getContentResolver());
							Bitmap nuevoBitmap = null; 
							
							File file2 = null;
							try {
								
								FileInputStream fl = new FileInputStream(imgFile);
								
								// Every call writes to the same copy file, which is deleted again
								// below once it has been decoded.
								String direccion_nueva = DuplicarArchivo(fl);
								if (direccion_nueva == null)
								{
									return bt;
								}
								file2 = new File (direccion_nueva);
																
								Uri uri2 = Uri.fromFile(file2);
																
								context.getContentResolver().notifyChange(uri2, null);
								
								nuevoBitmap = obtenerBitmapCamara(uri2, context.getContentResolver());
								
								
								} catch (FileNotFoundException e)
								{
									e.printStackTrace();
									return bt;
								}
							
							
							//comprimir
							
							int MAX_IMAGE_SIZE = 800 * 1024;
							int streamLenght;
							
							// Starting at 103 makes the first pass encode at quality 100, and each
							// pass lowers it by 3. The loop ends once the JPEG is under 819200
							// bytes: 900000 bytes at quality 100 and 780000 at 97 stops after two
							// passes.
							int compressQuality = 103; // quality decreasing by 3 every loop.
							streamLenght = MAX_IMAGE_SIZE;
							new FileDescriptor();
							while (streamLenght >= MAX_IMAGE_SIZE) 
							{	
								
							    ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
							    compressQuality -= 3;
							    nuevoBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
							    byte[] bmpPicByteArray = bmpStream.toByteArray();
							    streamLenght = bmpPicByteArray.length;
							    Base64.encodeBytes(bmpPicByteArray);
							    try 
							    {
							        bmpStream.flush();
							        bmpStream.close();
							        
							    } catch (IOException e) 
							    {
							        e.printStackTrace();
							    }
							    
							    
							}					
							
							file2.delete();
							
							WeakHashMap<Bitmap, WeakReference<Bitmap>> objReferenciaDebilBitmaps = new WeakHashMap<Bitmap, WeakReference<Bitmap>>();
							bt=nuevoBitmap;
							// The weak-reference map is local to this call and holds the bitmap as
							// both the key and the weakly referenced value.
							RegristrarReferenciaDebilBitmap(nuevoBitmap,objReferenciaDebilBitmaps);
							imageView.setImageBitmap(bt);
							
						}	
					}		
				}
			return bt;
		}

	    /**
	     * Maps EXIF orientation strings to degrees: "3" gives 180 and "8" gives 270; null or any
	     * other value, including mirrored orientations, gives 0.
	     */
	    public static float getDegree(String exifOrientation)
	    {
	    	float degree = 0;
	    	if(exifOrientation == null)
	    	{
	    		return degree;
	    	}
	    	if(exifOrientation.equals("6"))
	    	{
	    		degree=90;  // the value 6 means that the image need to rotate 90 degree
	    	}
	    	else if(exifOrientation.equals("3"))
	    	{
	    		degree=180;
	    	}
	    	else if(exifOrientation.equals("8"))
	    	{
	    		degree=270;
	    	}
	    	
	    	return degree;
	    	
	    }
	    /**
	     * Returns null when degree is 0, so callers must skip the call in that case; otherwise it
	     * returns a new, filtered bitmap rotated by the matrix.
	     */
	    public static Bitmap createRotatedBitmap(Bitmap bm, float degree) {
	        Bitmap bitmap = null;
	        if (degree != 0) {
	        	Matrix matrix = new Matrix();
	        	matrix.preRotate(degree);
	            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	        }
	        return bitmap;
	    }

	    /**
	     * Copies the stream to Smallshi/copia.jpg on external storage, overwriting it on each
	     * call, and closes both streams. Returns null when the copy fails.
	     */
	    public String DuplicarArchivo (FileInputStream fileinterno)
		{
			String path="";
			FileOutputStream f = null;
			try
			{
			   File fDireccion= Environment.getExternalStorageDirectory();
			   File filedireccion = new File(fDireccion,   "/Smallshi");
			   filedireccion.mkdir();
			   String sNombre = "copia.jpg";  
			   path = Environment.getExternalStorageDirectory().toString();
				path = path + "/Smallshi/" + sNombre;
			   f = new FileOutputStream(new File(filedireccion, sNombre));
			  InputStream in = fileinterno;
	
			  //Copy the bits from instream to outstream
			   byte[] buffer = new byte[1024];
			   int len1 = 0;
			   // read returns -1 at the end of the stream, which ends the copy; each write passes
			   // only the len1 bytes actually read.
			   while ((len1 = in.read(buffer)) > 0) 
			   {
			       f.write(buffer, 0, len1);
			   }
			   f.close();
			   in.close();
	
			}
			catch (Exception e)
			{ 
				path = null;
				try { if (f != null) f.close(); fileinterno.close(); } catch (IOException e2) { }
			}
			return path;
		}
	    public void  RegristrarReferenciaDebilBitmap(Bitmap img,WeakHashMap<Bitmap, WeakReference<Bitmap>> objReferenciaDebilBitmaps )
		{
			objReferenciaDebilBitmaps.put(img, new WeakReference<Bitmap>(img));
		}
}
