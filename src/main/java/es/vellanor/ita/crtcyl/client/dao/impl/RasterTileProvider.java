/*
 * Renders each requested map tile from RasterLite databases. getTile turns tile x, y and zoom into
 * a geographic box with GeometryUtils.getTileBounds and packs it, together with the configured
 * pixel size and SRS 4326, into a NavigationFilter. It then asks the RasterLiteDAO for an image.
 * The DAO is created once in the constructor and reused for every tile, and a null image from it
 * becomes TileProvider.NO_TILE.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.GeometryUtils;

/**
 * RasterTileProvider
 */
public class RasterTileProvider implements TileProvider {

    /** Logger. */
    protected static final Log LOGGER = LogFactory.getLog(RasterTileProvider.class);

    /** Height. */
    protected final int tileHeight;

    /** Width. */
    protected final int tileWidth;
    /** EPSG. */
    private final int EPSG = 4326;
    /** DAO. */
    private RasterLiteDAO dao;

    /**
     * Passed unchanged to every readRasterImage call, where it selects the JPEG variant of the
     * query instead of PNG.
     */
    protected final boolean faded;

    /**
     * Constructor.
     *
     * @param descriptor Service descriptor.
     * @param tileWidth Width.
     * @param tileHeight Height.
     */
    public RasterTileProvider(final RasterLiteServiceDescriptor descriptor,
                              final int tileWidth, final int tileHeight, final boolean faded) {
        super();
        // The DAO resolves its database list here, once, so databases added later are not seen by
        // this provider.
        this.dao = new RasterLiteDAO(descriptor);
        this.tileHeight = tileHeight;
        this.tileWidth = tileWidth;
        this.faded = faded;
    }

    /**
     * ##########################################################################
     * #
     * # TileProvider impl.
     * #
     * ##########################################################################
     */

    @Override
    public Tile getTile(final int x, final int y, final int zoom) {
        // bounds is read as minx, miny, maxx, maxy, in the order of the setters below.
        final double[] bounds = GeometryUtils.getTileBounds(x, y, zoom);

        final int impl_tileHeight = this.tileHeight;
        final int impl_tileWidth = this.tileWidth;

        // create filter according to Navigation info
        final NavigationFilter filter = new NavigationFilter();
        filter.setMaxx(bounds[2]);
        filter.setMaxy(bounds[3]);
        filter.setMinx(bounds[0]);
        filter.setMiny(bounds[1]);
        filter.setImgHeight(impl_tileHeight);
        filter.setImgWidth(impl_tileWidth);
        // This code is written into BuildMbr in the DAO's query, so the box is declared in EPSG
        // 4326 coordinates.
        filter.setSrs(EPSG);

        // NO_TILE, not null, is the answer whenever no image is produced.
        Tile tile = TileProvider.NO_TILE;

        final long t0 = System.nanoTime();
        final byte[] image = this.dao.readRasterImage(filter, this.faded);
        if (image != null) {
            // The tile is labelled with the configured size, not the size of the returned image.
            tile = new Tile(this.tileWidth, this.tileHeight, image);
        }

        return tile;
    }

}
