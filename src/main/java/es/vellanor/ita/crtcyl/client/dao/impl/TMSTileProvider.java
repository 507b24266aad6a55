/*
 * Loads tiles from a local folder tree laid out as base/zoom/x/y.extension, with each path
 * resolved through FileUtils2.buildFilePath. getTile flips the row to TMS order when the
 * descriptor asks for it, and checks that the base folder and the tile file exist. It then decodes
 * the file as ARGB_8888 and re-encodes it as PNG for the Tile, whose size comes from the decoded
 * bitmap. A missing folder, a missing file, an undecodable image or an exception all yield
 * NO_TILE.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link TileProvider} for local TMS tile folders: baseURI / zoom / x / y.extension
 */
public class TMSTileProvider implements TileProvider {

    protected static final Log LOGGER = LogFactory.getLog(TMSTileProvider.class);
    private final TMSServiceDescriptor descriptor;

    public TMSTileProvider(final TMSServiceDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }

    /**
     * GoogleMaps to TMS Y algorithm.
     *
     * @param y Y tile.
     * @param zoom Zoom level.
     * @return Result.
     */
    public static int gmaps2tms(final int y, final int zoom) {
        // Mirrors the row within the zoom's 2^zoom rows. Example: zoom 3 has 8 rows, so y 2
        // becomes 8 - 2 - 1 = 5.
        return (1 << zoom) - y - 1;
    }

    @Override
    public Tile getTile(final int x, final int y, final int zoom) {

        Tile tile = TileProvider.NO_TILE;
        try {
            final int t_y = descriptor.isInvertY() ? gmaps2tms(y, zoom) : y;
            // The base folder is checked first, so a missing dataset returns NO_TILE before any
            // tile path is built.
            File folderPath = new File(FileUtils2.buildFilePath(descriptor.getBaseURI(), "data"));
            if (folderPath.exists()) {
                // Example: base "ortho", zoom 5, x 10, t_y 20 and extension "png" give
                // "ortho/5/10/20.png".
                String filePath = descriptor.getBaseURI()+"/"+zoom+"/"+x+"/"+t_y+"."+descriptor.getImageExtension();
                File file = new File(FileUtils2.buildFilePath(filePath, "data"));
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // decodeFile returns null for a file it cannot decode, and that case keeps
                    // NO_TILE.
                    if (bmp != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // The width and height come from the decoded image, so tiles of any pixel
                        // size pass through unchanged.
                        tile = new Tile(bmp.getWidth(), bmp.getHeight(), stream.toByteArray());
                    }
                }
            }
        } catch (final Exception e) {
            LOGGER.error("Error al obtener la Tile", e);
        }
        return tile;
    }
}
