/*
 * Makes sure a directory exists under the external storage root; path is concatenated directly to
 * the root, so it needs a leading separator.
 */
package com.dradaren.utils.ficheros;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Ficheros {
	public static String TAG = "Ficheros";

	public static boolean checkAppDirectory(String path){
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + path);
        if (dir.exists()){
            Log.v(TAG, "exite directorio");
            return true;
        }else{
            // mkdir creates only the last level, so parent directories must already exist.
            dir.mkdir();
            return true;
        }
    }
}
