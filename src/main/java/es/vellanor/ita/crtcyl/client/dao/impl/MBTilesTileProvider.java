package es.vellanor.ita.crtcyl.client.dao.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;

import java.io.ByteArrayOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link TileProvider} for MBTiles resources.
 */
public class MBTilesTileProvider implements TileProvider {

    /** Logger. */
    protected static final Log LOGGER = LogFactory.getLog(MBTilesTileProvider.class);

    /** Height. */
    protected final int tileHeight;

    /** Width. */
    protected final int tileWidth;

    /** Min zoom level. */
    protected final int minZoom;

    /** Max zoom level. */
    protected final int maxZoom;

    /** DAO. */
    protected final MBTilesDAO dao;

    /**
     * Constructor.
     *
     * @param descriptor MBTiles Service descriptor.
     * @param minZoom Min zoom level.
     * @param maxZoom Max zoom level.
     * @param tileWidth Width.
     * @param tileHeight Height.
     */
    public MBTilesTileProvider(final MBTilesServiceDescriptor descriptor, final int minZoom,
            final int maxZoom, final int tileWidth, final int tileHeight) {
        super();
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.dao = new MBTilesDAO(descriptor);
    }

    /**
     * Y Tile algorithm.
     * @param y Y tile.
     * @param zoom Zoom level.
     * @return Result.
     */
    public static int gmaps2tms(final int y, final int zoom) {
        // Flips the row between top-origin and bottom-origin numbering. At zoom 3 there are 8
        // rows, so 0 becomes 7 and 7 becomes 0. Applying it twice returns the input.
        return (1 << zoom) - y - 1;
    }

    /**
     * If zoom level is not supported, false is returned.
     *
     * @param x The x coordinate of this tile.
     * @param y The y coordinate of this tile.
     * @param zoom The zoom level of this tile.
     */
    public boolean checkTileExists(final int x, final int y, final int zoom) {
        // Both bounds are inclusive.
        if ((zoom < this.minZoom) || (zoom > this.maxZoom)){
            return false;
        }
        return true;
    }

    /**
     * Crop image.
     *
     * @param imageData Image data.
     * @param x X tile.
     * @param y Y tile.
     * @return Cropped asset.
     */
    public byte[] crop(byte[] imageData, int x, int y) {
        // A null input stays null, so a missing parent leaves the child missing.
        if (imageData==null)
            return imageData;
        Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        // Picks the quarter of the parent that covers child (x, y). An odd x takes the right half.
        // An even y takes the bottom half, because y here counts rows from the bottom. Example:
        // x=5, y=4 on a 256 px parent gives a 128x128 crop at (128, 128).
        int startX = x%2==0 ? 0 : bmp.getWidth()/2;
        int startY = y%2==0 ? bmp.getHeight()/2 : 0;
        Bitmap bmp_cropped = Bitmap.createBitmap(bmp,startX,startY,bmp.getWidth()/2,bmp.getHeight()/2);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp_cropped.compress(Bitmap.CompressFormat.PNG,100,stream);
        bmp_cropped.recycle();
        return stream.toByteArray();
    }

    /**
     * ############################################################################
     * #
     * # TileProvider impl.
     * #
     * ############################################################################
     */

    @Override
    public Tile getTile(final int x, final int y, final int zoom) {
        if (!this.checkTileExists(x, y, zoom)){
            return null;
        }
        // The row is flipped before the lookup, because MBTiles tile_row counts from the bottom.
        byte[] imageData = retrieveBitmap(x,
                MBTilesTileProvider.gmaps2tms(y, zoom), zoom);
        if (imageData!=null){
            // The tile always reports the configured size, including for cropped data.
            Tile tile = new Tile(this.tileWidth, this.tileHeight, imageData);
            return tile;
        }{
            return null;
        }
    }

    /**
     * Usa la potencia del algoritmo recursivo para acceder al binario.
     * @param x
     * @param y
     * @param zoom
     * @return
     */
    public byte[] retrieveBitmap(int x, int y, int zoom){
        // Looks for the tile at this zoom and, if it is absent, fetches the parent (x/2, y/2,
        // zoom-1) and crops the matching quarter. Zoom 0 is never read and yields null, so the
        // recursion is at most zoom levels deep. A tile found k levels up is cropped k times: a
        // 256 px parent three levels up gives 32 px.
        byte[] imageData = null;
        if (zoom>0){
            imageData = this.dao.readRasterImage(x, y, zoom);
            if (imageData==null){
                imageData = retrieveBitmap(x / 2, y / 2, zoom - 1);
                imageData = crop(imageData,x,y);
            }
        }
        return imageData;
    }

}
