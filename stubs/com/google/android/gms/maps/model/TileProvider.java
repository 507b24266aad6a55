// Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider (see LatLng).
package com.google.android.gms.maps.model;

/**
 * Gives the image of tile (x, y) at a zoom level, in the Web Mercator grid with x from the west and y
 * from the north. NO_TILE: nothing to draw there; null: not available now, asked again later.
 * The map calls it off the main thread.
 */
public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
