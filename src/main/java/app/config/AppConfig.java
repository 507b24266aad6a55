package app.config;

import android.content.Context;

import app.files.FileChecker;
import app.geo.sqlite.GeometryTables;
import app.schema.ColumnDef;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;

/**
 * Storage of the vectorial layers in the app's data folder: one SpatiaLite database per layer,
 * named after the layer id.
 */
public final class AppConfig implements FileChecker {

    public static final AppConfig instance = new AppConfig();
    public static final AppConfig INSTANCE = instance;

    @Override
    public boolean fileExists(String path) {
        return new File(FileUtils2.buildFilePath(path, "data")).exists();
    }

    /**
     * Creates the database file in the data folder with the SpatiaLite metadata tables.
     */
    @Override
    public void createDatabase(Context context, String fileName) throws Exception {
        Database database = new Database();
        database.open(FileUtils2.buildFilePath(fileName, "data"), 6);
        try {
            database.exec("SELECT InitSpatialMetadata(1)", null);
        } finally {
            database.close();
        }
    }

    /**
     * Creates the layer table (an integer key, the fields and the geometry column of the layer type
     * in the SRID) and its spatial index.
     */
    @Override
    public void createTable(String fileName, String tableName, List<ColumnDef> fields, int srid, int layerType)
            throws Exception {
        Database database = ConnectionPoolManagerImpl.getInstance()
                .getSpatialiteConnection(FileUtils2.buildFilePath(fileName, "data"));
        GeometryTables tables = new GeometryTables();
        tables.createSpatialTable(database, tableName, new ArrayList<ColumnDef>(fields), srid, layerType);
        tables.createSpatialIndex(database, tableName);
    }
}
