// Stand-in for Google Play services' com.google.android.gms.maps.model.UrlTileProvider (see LatLng).
package com.google.android.gms.maps.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A TileProvider that downloads each tile from the URL getTileUrl gives: a null URL is NO_TILE, a
 * failed download (or one past 10 s) is null (asked again later).
 */
public abstract class UrlTileProvider implements TileProvider {

    private static final int TIMEOUT_MILLIS = 10000;

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                return new Tile(width, height, in.readAllBytes());
            }
        } catch (IOException e) {
            return null;
        }
    }
}
