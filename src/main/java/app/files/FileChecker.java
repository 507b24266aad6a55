package app.files;

import android.content.Context;

import app.schema.ColumnDef;

import java.util.List;

/**
 * Storage of a new layer: whether its file already exists and, for layers kept in a SpatiaLite
 * database, creating that database and its spatial table. Layers without a database (photo
 * layers) create nothing.
 */
public interface FileChecker {

    boolean fileExists(String path);

    default void createDatabase(Context context, String fileName) throws Exception {
    }

    default void createTable(String fileName, String tableName, List<ColumnDef> fields, int srid, int layerType)
            throws Exception {
    }
}
