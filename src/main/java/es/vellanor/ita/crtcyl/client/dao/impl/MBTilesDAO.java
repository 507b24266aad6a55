/*
 * Reads one tile image blob from one or more MBTiles SQLite files, using the database names that
 * the parent class collects through findDBs in the constructor. readRasterImage opens each
 * database read-only in turn and queries the tiles table for the given column, row and zoom. It
 * gathers every matching blob, closes the cursor and database before moving on, and returns the
 * first blob found in dbs order, or null. Databases that fail to open or query are skipped without
 * logging.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import app.dialog.FragmentHelpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.DbUtils;

/**
 * DAO for MBTiles files.
 */
public class MBTilesDAO extends AbstractMultiMBTilesDAO{

    /** Logger. */
    protected static final Log LOGGER = LogFactory.getLog(MBTilesDAO.class);
    /** Table name. */
    private static final String TABLE_NAME = "tiles";
    /** Where sentence. */
    private static final String WHERE = "tile_column=? and tile_row=? and zoom_level=?";
    /** Select, data. */
    private static final String[] SELECT_COLUMNS = new String[] {
            "tile_data"
    };
    /**
     * x is matched to tile_column, y to tile_row and z to zoom_level exactly as given, so any flip
     * of the row axis must be done by the caller.
     */
    public byte[] readRasterImage(int x, int y, int z){

        List<byte[]> imgList = new ArrayList<byte[]>();
        // The bind values follow the placeholder order in WHERE: column, row, zoom.
        String[] sel = new String[3];
        sel[0] = FragmentHelpers.concatIntToString("", x);
        sel[1] = FragmentHelpers.concatIntToString("", y);
        sel[2] = FragmentHelpers.concatIntToString("", z);
        //1. Implementando Multi-MBTiles
        byte[]  rasterImage = null;
        // Declared outside the loop so the finally block can reach them.
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor  = null;
        // Every database is queried even after a match is found; all blobs are collected, but only
        // the first is returned.
        for (String dbName: this.dbs){
            try {
                String dbFilePath = FileUtils2.buildFilePath(dbName,"data");
                sqliteDatabase =  SQLiteDatabase.openDatabase(dbFilePath,
                        null,
                        SQLiteDatabase.OPEN_READONLY);
                cursor = sqliteDatabase.query(TABLE_NAME,
                        SELECT_COLUMNS,
                        WHERE,
                        sel,
                        null,
                        null,
                        null);
                if ((cursor!=null) && (cursor.moveToFirst())){
                    do{
                        // A file holding several rows for the same key adds each of them; only
                        // list order decides which one wins.
                        imgList.add(cursor.getBlob(0));
                    }while(cursor.moveToNext());
                }
            }catch (Exception e){
                // ignored: the database is skipped
            }finally {
                // Cursor and database are released in finally, so each file is closed before the
                // next one opens, even when the query throws.
                DbUtils.closeCursor(cursor);
                DbUtils.closeDatabase(sqliteDatabase);
            }
        }
        // With no database matching, including an empty dbs list, the method returns null.
        if (imgList.size()>0){
            rasterImage =  imgList.get(0);
        }
        return rasterImage;
    }

    /**
     * Finds the databases of the descriptor.
     *
     * @param descriptor Descriptor.
     */
    public MBTilesDAO(final MBTilesServiceDescriptor descriptor) {
        // dbs must be filled here before any read, because readRasterImage only iterates it.
        findDBs(descriptor);
    }
}
