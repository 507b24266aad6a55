/*
 * Loads three marker bitmaps once into static fields and composes them into a 140 by 140 camera
 * marker with a coloured disc and a rotated direction arrow. The constructor must run before
 * either static method, because both read the fields it fills.
 */
package app.map.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import es.vellanor.ita.crtdrd.R;

import app.geom.BitmapLoader;

public final class MarkerIcons {
    public static DisplayMetrics displayMetrics;

    public static Bitmap cameraBaseBitmap;
    public static Bitmap directionBitmap;
    public static Bitmap cameraBitmap;

    /**
     * Each bitmap is decoded only while its static field is null, so later instances reuse the
     * first Resources' images and density.
     */
    public MarkerIcons(Resources resources) {
        if (cameraBaseBitmap == null) {
            cameraBaseBitmap = BitmapLoader.decodeThumbnail(resources, R.drawable.marker_camera_base_140);
            cameraBaseBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
        }
        if (directionBitmap == null) {
            directionBitmap = BitmapLoader.decodeThumbnail(resources, R.drawable.marker_direction_140);
            directionBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
        }
        if (cameraBitmap == null) {
            cameraBitmap = BitmapLoader.decodeThumbnail(resources, R.drawable.marker_camera_140);
            cameraBitmap.setDensity(resources.getDisplayMetrics().densityDpi);
        }
        if (displayMetrics == null)
            displayMetrics = resources.getDisplayMetrics();
    }

    public static Bitmap scaleToDensity(Bitmap icon, int width, int height) {
        // For example, a 24 by 24 request at density 2.0 gives a 48 by 48 bitmap, and the int
        // casts truncate fractions.
        float scale = displayMetrics.density;
        return Bitmap.createScaledBitmap(icon, (int) (width * scale), (int) (height * scale), true);
    }

    public static Bitmap createMarkerBitmap(int accuracyColor, float accuracyRotation) {
        Bitmap bitmap = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        // Layers are drawn bottom to top: base, disc, arrow, then the camera image over
        // everything.
        canvas.drawBitmap(cameraBaseBitmap, 0, 0, null);

        Paint colorPaint = new Paint();
        colorPaint.setColor(accuracyColor);
        colorPaint.setStyle(Paint.Style.FILL);

        Matrix matrix = new Matrix();
        // accuracyRotation is in degrees, and only the direction arrow uses this matrix.
        matrix.setRotate(accuracyRotation);


        canvas.drawCircle(70f, 70f, 45f, colorPaint);

        Bitmap rotatedDirection = Bitmap.createBitmap(directionBitmap, 0, 0,
                directionBitmap.getWidth(), directionBitmap.getHeight(), matrix, true);

        // rotation enlarges the bitmap; crop the centre back to 140x140
        int border = (rotatedDirection.getWidth() - bitmap.getWidth()) / 2;

        // For example, a rotated width of 200 gives border 30. The crop needs rotatedDirection to
        // be at least 140 px on each side.
        canvas.drawBitmap(Bitmap.createBitmap(rotatedDirection, border, border, 140, 140), 0, 0, null);

        canvas.drawBitmap(cameraBitmap, 0, 0, null);

        return bitmap;
    }
}
