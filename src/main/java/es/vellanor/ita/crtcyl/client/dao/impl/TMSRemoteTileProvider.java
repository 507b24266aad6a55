/*
 * Supplies Google Maps' UrlTileProvider with the URL of each remote TMS tile, and UrlTileProvider
 * then fetches the tile itself at 256 by 256 pixels. getTileUrl flips the row to TMS numbering
 * when the descriptor asks for it, and formats the URL with UrlUtils.buildTileUrl and the
 * descriptor's base URI. It returns null when the result is not a valid URL.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import com.google.android.gms.maps.model.UrlTileProvider;

import es.vellanor.ita.crtcyl.client.dao.source.TMSServiceDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.UrlUtils;

/**
 * {@link UrlTileProvider} for remote TMS services.
 */
public class TMSRemoteTileProvider extends UrlTileProvider {

    private static final int TILE_SIZE = 256;
    private static final Log LOGGER = LogFactory.getLog(TMSRemoteTileProvider.class);
    private final TMSServiceDescriptor descriptor;

    public TMSRemoteTileProvider(final TMSServiceDescriptor descriptor) {
        super(TILE_SIZE, TILE_SIZE);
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
        // Mirrors the row within the zoom's 2^zoom rows. Example: zoom 2 has 4 rows, so y 0
        // becomes 3 and y 3 becomes 0.
        return (1 << zoom) - y - 1;
    }

    @Override
    public URL getTileUrl(final int x, final int y, final int zoom) {

        // The flip applies only when the descriptor says the service numbers rows from the bottom.
        final int row = descriptor.isInvertY() ? gmaps2tms(y, zoom) : y;

        final String requestUri = UrlUtils.buildTileUrl(zoom, x, row,
                descriptor.getBaseURI());

        URL url;
        try {
            url = new URL(requestUri);
        } catch (final MalformedURLException e) {
            LOGGER.error("Error al obtener la Tile", e);
            // A null URL leaves this tile coordinate without an image.
            url = null;
        }
        return url;
    }
}
