/*
 * Decodes image files and drawable resources into bitmaps scaled down for display. Both methods
 * first decode only the image bounds, pick a power-of-two sample size from them, then decode again
 * with that size. The file loader also reads the EXIF orientation and rotates the result to match.
 */
package app.geom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BitmapLoader {
    public static final Log log = LogFactory.getLog(BitmapLoader.class);
    /**
     * Returns null when the file holds no decodable image; a missing or unreadable EXIF block is
     * only logged and leaves the orientation normal.
     */
    public static Bitmap loadOrientedBitmap(File imageFile, int maxWidth, int maxHeight) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        
        try {
            ExifInterface ex = new ExifInterface(imageFile);
            try {
                orientation = ex.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            } catch (NumberFormatException e) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
        } catch (IOException e) {
            log.error("No se ha podido obtener la posición de la foto '" + imageFile.getName() + "'");
        }

        
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; 
        BitmapFactory.decodeFile(imageFile.toString(), options);
            
    	// The int cast applies to density alone, so the pixel bounds are the truncated density
    	// times maxWidth and maxHeight; for example, density 2.0 and maxWidth 300 give 600.
    	int newWidth = (int) Resources.getSystem().getDisplayMetrics().density * maxWidth;
    	int newHeight = (int) Resources.getSystem().getDisplayMetrics().density * maxHeight;
    
    	int height = options.outHeight;
    	int width = options.outWidth;
    	int inSampleSize = 1;

    	// Both sides are halved before the loop, which then doubles the sample size while both
    	// halved sides, divided by it, still exceed the bounds. Example: 4000x3000 against 600x600
    	// halves to 2000x1500; both pass at size 1 and again as 1000 and 750 at size 2, but 500
    	// fails at size 4, so the decode is about 1000x750.
    	if (height > newHeight || width > newWidth) {
    	    height = height/2;
    	    width = width/2;

    	    while (((height / inSampleSize) > newHeight) && ((width / inSampleSize) > newWidth)) {
    	         inSampleSize *= 2;
    	    }

    	}

    	options.inSampleSize = inSampleSize;
    	options.inJustDecodeBounds = false; 

    	bmp = BitmapFactory.decodeFile(imageFile.toString(), options);
    	if (bmp == null) {
    		log.error("El archivo '" + imageFile.getName() + "' no contiene una imagen válida.");
    		return null;
    	}
    	
        Matrix matrix = new Matrix();
        // Only the three pure rotations are handled; any other orientation value, mirrored ones
        // included, leaves an identity matrix.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        	matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        	matrix.postRotate(270);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        
    	return bmp;
    }
    
	/**
	 * Aims for a bitmap about 140 pixels wide: setting inDensity to the original width and
	 * inTargetDensity to sample size times 140 scales the sampled image by that ratio. Example:
	 * 1120x840 gives sample size 4, so the decoded width is 280 and the scale 560/1120 = 0.5
	 * brings it to 140; a 70-wide image keeps sample size 1 and is scaled up by 2.
	 */
	public static Bitmap decodeThumbnail(Resources resources, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
	    options.inJustDecodeBounds = true; 
	    BitmapFactory.decodeResource(resources, id, options);
	    
	    int inSampleSize = 1;
	    int height = options.outHeight;
	    int width = options.outWidth;

	    int newWidth = 140;
	    int newHeight = 140;
	    
		if (height > newHeight || width > newWidth) {
		    int heightAux = height/2;
		    int widthAux = width/2;

		    while (((heightAux / inSampleSize) > newHeight) && ((widthAux / inSampleSize) > newWidth)) {
		         inSampleSize *= 2;
		    }
		}

		options.inSampleSize = inSampleSize;
		options.inScaled = true;
		options.inDensity = options.outWidth;
		options.inTargetDensity = inSampleSize * newWidth;
	    options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(resources, id, options);
	}

}
