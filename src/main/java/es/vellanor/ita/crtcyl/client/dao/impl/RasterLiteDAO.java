/*
 * Produces raster images for a geographic box from one or more RasterLite2 SpatiaLite databases,
 * whose names the parent class collects through findDBs in the constructor. The public
 * readRasterImage builds an RL2_GetMapImageFromRaster query for the filter's box and pixel size.
 * It uses a cached per-database coverage extent to skip databases the box does not touch, and
 * returns the first non-null image. A second path, getImageFromTiles with its helpers, pastes
 * individual raster tiles onto one bitmap sized from the union of the tile envelopes, crops it to
 * the filter box with relocateFullBitmap, and scales it to the requested size. Connections come
 * from a shared pool through getConnection, and the extents map is filled lazily and kept across
 * calls.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

/**
 * ###############################################################################
 * # RasterLiteDAO
 * #
 * # 	Reads raster images from RasterLite databases
 * ###############################################################################
 */
public class RasterLiteDAO extends AbstractMultiRasterLiteDAO{

    /** Logger. */
    protected static final Log LOGGER = LogFactory.getLog(RasterLiteDAO.class);

    /** Extents. */
    private final Map<String, double[]> extents = new HashMap<String, double[]>();

    /**
     * Supplies the coverage name (getRastersTable) that is written into every query.
     */
    private final RasterLiteServiceDescriptor descriptor;

    /**
     * Constructor.
     *
     * @param descriptor Service descriptor.
     */
    public RasterLiteDAO(final RasterLiteServiceDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
        // Fills dbs, the list that readRasterImage iterates; without it no database is ever
        // queried.
        findDBs(descriptor);
    }

    /**
     * Draws a tile into the full image, creating the full image if needed.
     *
     * @param mbr
     *            Envelope of the full image.
     * @param fullImage
     *            Full image, or null.
     * @param tileEnvelope
     *            Envelope of the tile.
     * @param tileImage
     *            Tile image.
     * @return Returns the full image.
     */
    private Bitmap addTileToBitmap(final Geometry mbr, Bitmap fullImage,
                                   final Geometry tileEnvelope, final Bitmap tileImage) {
        // When any of the three inputs is null nothing is drawn, and fullImage comes back as it
        // was passed, possibly null.
        if (mbr != null && tileEnvelope != null && tileImage != null) {
            if (fullImage == null) {
                // The mosaic is created on the first tile, sized from that tile's envelope and
                // pixel size, so later tiles are placed on the same scale.
                fullImage = createFullBitmap(mbr, tileEnvelope, tileImage);
            }
            // These repeat createFullBitmap's arithmetic, so positions are computed on the same
            // pixel grid as the bitmap's size.
            final int maxFullImageWidth = computeFullBitmapWidth(mbr, tileEnvelope, tileImage);
            final int maxFullImageHeight = computeFullBitmapHeight(mbr, tileEnvelope, tileImage);
            final double tileMinX = tileEnvelope.getEnvelopeInternal().getMinX();
            final double fullMinX = mbr.getEnvelopeInternal().getMinX();
            final double fullWidth = mbr.getEnvelopeInternal().getMaxX() - fullMinX;

            // The tile's offset from the mosaic's left edge is converted from map units to pixels.
            // Example: mbr x from 0 to 10, width 1000 px, tile minX 2.5 gives floor(2.5*1000/10) =
            // 250.
            final int left = (int) Math.floor(
                    (tileMinX - fullMinX) * maxFullImageWidth / fullWidth);

            final double tileMaxY = tileEnvelope.getEnvelopeInternal().getMaxY();
            final double fullMaxY = mbr.getEnvelopeInternal().getMaxY();
            final double fullHeight = mbr.getEnvelopeInternal().getMaxY() - mbr.getEnvelopeInternal().getMinY();
            // The y axis is flipped because bitmap rows grow downward, so the offset is measured
            // from mbr's maxY. Example: mbr y 0 to 10, height 500 px, tile maxY 8 gives
            // floor(2*500/10) = 100.
            final int top = (int) Math.floor((fullMaxY - tileMaxY)
                    * maxFullImageHeight / fullHeight);

            // Drawing happens in place on fullImage, so the returned reference is the same bitmap
            // that was passed in or created above.
            final Canvas canvas = new Canvas(fullImage);
            canvas.drawBitmap(tileImage, left, top, null);

        }
        return fullImage;
    }

    /**
     * Draws every decoded image at the origin onto one ARGB canvas in list order, so later images
     * cover earlier ones, and returns the result as PNG bytes.
     */
    private byte[] combineImages(final List<byte[]> images,
                                 final int width, final int height) {
        final Bitmap combinedImage = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(combinedImage);
        for (final byte[] img : images) {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0,
                    img.length);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        combinedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Whole tiles that fit in the mbr height, floored, times the tile's pixel height. Example: mbr
     * height 10, tile height 3, 256-px tiles gives 3*256 = 768; a partial row is dropped. Returns
     * 0 when any input is null.
     */
    private int computeFullBitmapHeight(final Geometry mbr,
                                        final Geometry tileEnvelope, final Bitmap tileImage) {
        int height = 0;
        if (mbr != null && tileEnvelope != null && tileImage != null) {
            final double rasterHeight = mbr.getEnvelopeInternal().getMaxY()
                    - mbr.getEnvelopeInternal().getMinY();
            final double tileHeight = tileEnvelope.getEnvelopeInternal()
                    .getMaxY() - tileEnvelope.getEnvelopeInternal().getMinY();
            final int maxTiles = (int) Math.floor(rasterHeight / tileHeight);
            height = maxTiles * tileImage.getHeight();
        }
        return height;
    }

    /**
     * Same calculation as the height, on the x axis: whole tiles across the mbr times the tile's
     * pixel width, or 0 when any input is null.
     */
    private int computeFullBitmapWidth(final Geometry mbr,
                                       final Geometry tileEnvelope, final Bitmap tileImage) {
        int maxFullImageWidth = 0;
        if (mbr != null && tileEnvelope != null && tileImage != null) {
            final double rasterWidth = mbr.getEnvelopeInternal().getMaxX()
                    - mbr.getEnvelopeInternal().getMinX();
            final double tileWidth = tileEnvelope.getEnvelopeInternal()
                    .getMaxX() - tileEnvelope.getEnvelopeInternal().getMinX();
            final int numTilesX = (int) Math.floor(rasterWidth / tileWidth);
            maxFullImageWidth = numTilesX * tileImage.getWidth();
        }
        return maxFullImageWidth;
    }

    /**
     * Returns null when any input is null. If the mbr is narrower or shorter than one tile, the
     * size computes to 0, which Bitmap.createBitmap rejects with an exception.
     */
    private Bitmap createFullBitmap(final Geometry mbr,
                                    final Geometry tileEnvelope, final Bitmap tileImage) {
        Bitmap fullImage = null;

        if (mbr != null && tileEnvelope != null && tileImage != null) {

            final int maxFullImageWidth = computeFullBitmapWidth(mbr,
                    tileEnvelope, tileImage);
            final int maxFullImageHeight = computeFullBitmapHeight(mbr,
                    tileEnvelope, tileImage);

            fullImage = Bitmap.createBitmap(maxFullImageWidth,
                    maxFullImageHeight, Bitmap.Config.ARGB_8888);
        }

        return fullImage;
    }

    /**
     * Returns the pooled connection to the database.
     *
     * @return Database.
     */
    private synchronized Database getConnection(String dbFilePath) {
        // Connections come from the shared pool and are not closed here, so every caller of this
        // method works with pooled connections.
        ConnectionPoolManagerImpl connectionPoolManager = ConnectionPoolManagerImpl.getInstance();
        Database db = null;
        try{
            db = connectionPoolManager.getSpatialiteConnection(dbFilePath);
            return  db;
        }catch (Exception e){
            // On failure null is returned; callers then fail on prepare, and their own catch
            // handles that database.
            LOGGER.error("Error al obtener la conexión con "+ dbFilePath, e);
            return null;
        }
    }

    private byte[] getImageFromTiles(final NavigationFilter filter,
                                     final Database connection,
                                     final RasterLiteServiceDescriptor descriptor) {

        byte[] image = null;
        // This bitmap is used only for its width and height, which are the target size of the
        // final scaling step.
        final Bitmap bitmapFiltered = Bitmap.createBitmap(filter.getImgWidth(),
                filter.getImgHeight(), Bitmap.Config.ARGB_8888);
        try {

            Geometry mbr = null;

            // Gets the envelope of the union of all tiles whose index box overlaps the filter box;
            // the filter bounds are written directly into the SQL text.
            String sqlMbr= "SELECT asbinary(st_envelope(st_union(geometry))) FROM ortofotos_tiles t, idx_ortofotos_tiles_geometry i " +
                    "WHERE xmin < "+ filter.getMaxx() +" AND xmax > "+ filter.getMinx() +" AND ymin < "+ filter.getMaxy() +
                    " AND ymax > "+ filter.getMiny() +" AND t.tile_id = i.pkid";
            Stmt stmt = connection.prepare(sqlMbr);

            // If the statement yields no row, mbr stays null, and the later steps then produce no
            // image.
            if (stmt.step()) {
                final byte[] mbrBytes = stmt.column_bytes(0);
                final WKBReader reader = new WKBReader();
                mbr = reader.read(mbrBytes).getEnvelope();
            }

            //Caso 1: tiles dentro del filtro
            String sql = "SELECT asBinary(geometry), RL2_GetTileImage ('" + descriptor.getRastersTable() + "', pkid," +
                    "'#000000', 1), tile_id " +
                    "FROM ortofotos_tiles t, idx_ortofotos_tiles_geometry i " +
                    "WHERE xmin < "+ filter.getMaxx() +" AND xmax > "+ filter.getMinx() +" AND ymin < "+ filter.getMaxy() +
                    " AND ymax > "+ filter.getMiny() +" AND t.tile_id = i.pkid";

            // The envelope statement is closed before the variable is reused for the tile query.
            SQLiteUtils.closeStmt(stmt);
            stmt = connection.prepare(sql);
            LOGGER.info(sql);
            final long time = System.currentTimeMillis();
            Geometry tileEnvelope;
            Bitmap tileImage;
            byte[] tileBytes;
            Bitmap fullImage = null;
            Bitmap bitmapAax = null;
            // Each row gives a tile's WKB geometry, its image rendered with a black background,
            // and its id.
            while (stmt.step()) {
                try {
                    tileEnvelope = new WKBReader().read(stmt.column_bytes(0));
                    tileBytes = stmt.column_bytes(1);
                    // The previous tile has already been drawn onto fullImage, so its bitmap is
                    // recycled before the next one is decoded.
                    if(bitmapAax != null){
                        bitmapAax.recycle();
                    }
                    if(tileBytes != null){
                        bitmapAax = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
                        fullImage = addTileToBitmap(mbr, fullImage,	tileEnvelope, bitmapAax);
                    } else{
                        // A tile whose image comes back null is only logged by id and leaves a gap
                        // in the mosaic.
                        int tileID = stmt.column_int(2);
                        LOGGER.info("Tile_id: " + tileID);
                        LOGGER.info(sql);
                    }
                } catch (ParseException e) {
                    // A geometry that cannot be parsed skips only that row.
                    LOGGER.error(e.getMessage());
                }
            }

            SQLiteUtils.closeStmt(stmt);
            LOGGER.info("Imagen raster compuesta en : " + (System.currentTimeMillis() - time) + " milisegundos");

            // Crops the mosaic to the filter box. A null result makes the scaling step fail, and
            // the outer catch then returns null.
            fullImage = relocateFullBitmap(filter, mbr, fullImage);

            Bitmap bitmapScaled = Bitmap.createScaledBitmap(fullImage, bitmapFiltered.getWidth(), bitmapFiltered.getHeight(), true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

            image = stream.toByteArray();
        } catch (final Exception e) {
            // Any failure is logged, and null is returned instead of an image.
            LOGGER.error("", e);
        }
        return image;
    }

    private Bitmap relocateFullBitmap(final NavigationFilter filter, final Geometry mbr, Bitmap bitmapFullMBR) {
        Bitmap finalBitmap = null;
        if(filter != null && mbr != null && bitmapFullMBR != null){
            // Pixels per map unit on each axis of the mosaic. Example: 1000 px over x 0 to 10
            // gives scaleX 100.
            final double scaleX = bitmapFullMBR.getWidth() / (mbr.getEnvelopeInternal().getMaxX() - mbr.getEnvelopeInternal().getMinX());
            final double scaleY = bitmapFullMBR.getHeight() / (mbr.getEnvelopeInternal().getMaxY() - mbr.getEnvelopeInternal().getMinY());

            // totx and fromx are the pixel columns of the filter's left and right edges, and fromy
            // is the pixel row of its top edge. Example with scaleX 100: filter x 2 to 4 gives
            // totx 200 and fromx 400, so the output is 200 px wide.
            int totx = (int) Math.round(scaleX * (filter.getMinx() - mbr.getEnvelopeInternal().getMinX()));
            int fromx = (int) Math.round(scaleX * (filter.getMaxx() - mbr.getEnvelopeInternal().getMinX()));
            int fromy = (int) Math.round(scaleY * (mbr.getEnvelopeInternal().getMaxY() - filter.getMaxy()));

            finalBitmap = Bitmap.createBitmap(fromx - totx, ((int) Math.round(scaleY * (mbr.getEnvelopeInternal().getMaxY() - filter.getMiny())) - fromy), Bitmap.Config.ARGB_8888);

            Canvas toCanvas = new Canvas(finalBitmap);
            // Shifting the mosaic by -totx, -fromy puts the filter's corner at the origin, and any
            // part of the filter outside mbr stays transparent.
            toCanvas.drawBitmap(bitmapFullMBR, -totx, -fromy, null);

            // The source bitmap is recycled here, so callers must not touch it after this call.
            bitmapFullMBR.recycle();
        }
        return finalBitmap;
    }

    /**
     * #########################################################################
     * #
     * # Read raster impl.
     * #
     * #########################################################################
     */

    public byte[] readRasterImage(final NavigationFilter filter, final boolean faded) {
        final RasterLiteServiceDescriptor descriptor = this.descriptor;

        // Reads the coverage's extent as minx, miny, maxx, maxy, which is the order the overlap
        // test below expects.
        final String extentQuery = "SELECT extent_minx, extent_miny, extent_maxx, extent_maxy FROM raster_coverages WHERE coverage_name = '"+ descriptor.getRastersTable() +"'";

        // Asks RasterLite2 for an image of the filter box in the filter's SRS at the requested
        // pixel size with the 'default' style.
        String rasterQuery = "SELECT RL2_GetMapImageFromRaster('"+ descriptor.getRastersTable() + "', " +
                "BuildMbr("+filter.getMinx()+","+filter.getMiny()+","+filter.getMaxx()+","+filter.getMaxy()+","+filter.getSrs()+")," +
                filter.getImgWidth()+","+filter.getImgHeight()+", 'default'";

        // faded selects JPEG with an extra trailing argument; otherwise the image is PNG.
        rasterQuery += faded ? ", 'image/jpeg', '#000000', 1, 40)" : ", 'image/png', '#000000', 1)";

        final List<byte[]> images = new ArrayList<byte[]>();
        // The raster query runs for every database whose extent overlaps the box, and all results
        // are collected.
        for (final String dbname : this.dbs){
            try {
                String dbFilePath = FileUtils2.buildFilePath(dbname,"data");
                final Database connection = getConnection(dbFilePath);
                // The cache key is only the last path segment, so two databases with the same file
                // name in different folders share one cached extent.
                String[] arrayStr = dbname.split("/");
                String dbNameJustName = arrayStr[arrayStr.length-1];

                double[] extent = null;
                if(extents.containsKey(dbNameJustName)){
                    extent = extents.get(dbNameJustName);
                } else {
                    Stmt stmt = connection.prepare(extentQuery);
                    // If the coverage is not found, extent stays null and is not cached; the test
                    // below then throws, and the catch skips that database.
                    if (stmt.step()) {
                        extent = new double[4];
                        extent[0] = stmt.column_double(0);
                        extent[1] = stmt.column_double(1);
                        extent[2] = stmt.column_double(2);
                        extent[3] = stmt.column_double(3);
                        this.extents.put(dbNameJustName, extent);
                    }
                    SQLiteUtils.closeStmt(stmt);
                }
                Stmt stmt;
                // only valid extents
                if (!(filter.getMaxx() < extent[0] || filter.getMaxy() < extent[1]
                        || filter.getMinx() > extent[2] || filter.getMiny() > extent[3])) {
                    stmt = connection.prepare(rasterQuery);

                    if (stmt.step()) {
                        final byte[] base64bytes = stmt.column_bytes(0);
                        // A null result, where the call produced no image, is not added.
                        if (base64bytes!=null){
                            images.add(base64bytes);
                        }
                    }
                    SQLiteUtils.closeStmt(stmt);
                }
            } catch (Exception e){
                // A failure in one database is logged, and the loop moves on to the next one.
                LOGGER.error("No se ha podido leer la imagen Raster de " + dbname, e);
            }
        }
        // Returns the first image in dbs order, or null when no database produced one.
        return images.isEmpty() ? null : images.get(0);
    }
}
