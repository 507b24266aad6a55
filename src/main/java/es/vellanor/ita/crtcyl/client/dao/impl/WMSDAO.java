/*
 * Fetches WMS images from a URL supplied by the caller and decodes them into Bitmaps.
 * readRasterImage opens a connection, decodes the response stream and returns null on any failure,
 * closing the stream whenever it was opened. getMBR is not supported for this DAO and always
 * throws.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.util.SkippingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * DAO for WMS raster images.
 */
public class WMSDAO extends AbstractWMSDAO<Bitmap> {

    @Override
    public Bitmap readRasterImage(final URL newUri, final int zoomLevel) {
        Bitmap rasterImage;
        InputStream in = null;
        try {
            Log.d("GUIUtils", "Leyendo la imagen Raster de la ruta " + newUri.toString());
            in = newUri.openConnection().getInputStream();
            // decodeStream returns null for data it cannot decode, so a non-image response also
            // yields null, without an exception.
            rasterImage = BitmapFactory.decodeStream(new SkippingInputStream(in));
        } catch (final Exception e) {
            Log.e("GUIUtils", "No se ha podido leer la imagen Raster de la ruta " + newUri.getPath(), e);
            rasterImage = null;
        } finally {
            // The stream is closed whether or not decoding succeeded. A failure to close is only
            // logged and does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Log.w("GUIUtils", "No se ha podido cerrar el flujo de la ruta " + newUri.getPath(), e);
                }
            }
        }
        return rasterImage;
    }

    @Override
    public Geometry getMBR(final RasterLayer<Bitmap> featureDescriptor, final Filter filter) {
        // Callers must not use getMBR with this DAO; every call throws.
        throw new UnsupportedOperationException(
                "El método getMBR no está implementado para la clase WMSDAO");
    }

}
