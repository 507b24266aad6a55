/*
 * Loader screen that runs the LoaderActivity setup and then tries to replace the splash picture
 * with "splashimage.png" from the "cartodroid/config" folder on external storage. The replacement
 * is scaled to the size of the drawable already shown. Afterwards it names DefaultMapActivity as
 * the activity to open next.
 */
package es.vellanor.ita.crtdrd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;

import app.geom.StorageUtils;
import app.listeners.LoaderActivity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultLoaderActivity extends LoaderActivity {


    public static final Log log = LogFactory.getLog(DefaultLoaderActivity.class);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getIntent().getStringExtra("android.intent.extra.alarm.MESSAGE");

        String archivoimagen = StorageUtils.findExternalStoragePath() + File.separator + "cartodroid" + File.separator + "config" + File.separator
                + "splashimage.png";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(archivoimagen);
            // Width and height come from the drawable already in loadingImage, so the custom image
            // takes the default splash's size. Any exception in this block, including from
            // scaling, is only logged.
            int alto  = loadingImage.getDrawable().getMinimumHeight();
            int ancho  = loadingImage.getDrawable().getMinimumWidth();
            // decodeFile returns null when the file is missing or cannot be decoded, and in that
            // case the default image is kept.
            if (bitmap!=null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ancho, alto, false);

                loadingImage.setImageBitmap(scaledBitmap);
            }
        } catch (Exception e) {
            log.error(e);
        }
        // This is set outside the try, so the next activity is chosen even when loading the image
        // fails.
        defaultActivityClass= DefaultMapActivity.class;

    }

}
