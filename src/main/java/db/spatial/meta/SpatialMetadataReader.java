/*
 * Reads table and column metadata from a Spatialite database file through the connection the pool
 * manager returns for its path. listTables collects user table names from sqlite_master, geometry
 * column rows from geometry_columns, and the metadata type from CheckSpatialMetaData. It then
 * builds one TableInfo per table with readTableInfo, wrapping it in a SpatialIndexedTable when a
 * geometry row matches. Each query runs in its own try block, so a failed step is logged and later
 * steps still run with whatever was gathered. resolveColumnType infers column types from the
 * declared SQL type and name prefixes.
 */
package db.spatial.meta;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.schema.ColumnDef;
import app.schema.ColumnType;
import org.xmlpull.mxp1.TypeCodeNames;
import geometry.GeometryTypeCodes;

public final class SpatialMetadataReader {
    public static final Log LOG = LogFactory.getLog(SpatialMetadataReader.class);

    public static TableInfo readTableInfo(File file, String tableName) {
        TableInfo tableInfo = new TableInfo(tableName);
        Stmt stmt = null;
        try {
            Database spatialiteConnection = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(file.getAbsolutePath());
            ArrayList arrayList = new ArrayList();
            // The name is wrapped in double quotes so that names with spaces or reserved words
            // work as identifiers.
            stmt = spatialiteConnection.prepare("pragma table_info(\"" + tableName + "\");");
            while (stmt.step()) {
                ColumnDef columnDef = new ColumnDef();
                stmt.column_int(0);
                String columnName = stmt.column_string(1);
                String sqlType = stmt.column_string(2);
                int notNull = stmt.column_int(3);
                stmt.column_string(4);
                int primaryKey = stmt.column_int(5);
                columnDef.name = columnName;
                columnDef.type = resolveColumnType(columnName, sqlType);
                DataUtils.int2boolean(notNull);
                columnDef.primary = DataUtils.int2boolean(primaryKey);
                if (columnDef.primary) {
                    tableInfo.primaryKeys.add(columnDef);
                }
                arrayList.add(columnDef);
            }
            // Columns are assigned only after the whole result has been read, so a failure partway
            // through leaves them empty.
            tableInfo.columns = arrayList;
        } catch (Exception e) {
            LOG.warn("No se han podido leer los metatadatos del archivo '" + file.getName() + "'");
        } finally {
            // Closes the statement on every path and leaves the connection open.
            SQLiteUtils.closeStmt(stmt);
        }
        return tableInfo;
    }

    /**
     * Returns an empty list for a null or missing file. Otherwise it returns one entry for every
     * table found in sqlite_master, even if later queries fail.
     */
    public static ArrayList listTables(File file) {
        ArrayList arrayList = new ArrayList();
        if (file == null || !file.exists()) {
            return arrayList;
        }
        ArrayList tableNames = new ArrayList();
        Database.internal_init();
        int metadataType = 0;
        Stmt tablesStmt = null;
        try {
            Database spatialiteConnection = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(file.getAbsolutePath());
            // rootpage > 0 leaves out virtual tables, which have rootpage 0 in SQLite.
            String query = "select name from sqlite_master where type = 'table' AND rootpage > 0";
            // Leave out the tables whose names start with one of the excluded prefixes
            for (int prefix : TypeCodeNames.systemTablePrefixCodes()) {
                // In SQLite, LIKE ignores case for ASCII letters, and the trailing % matches any
                // rest of the name.
                query = query + " AND name not like '" + TypeCodeNames.systemTablePrefix(prefix) + "%'";
            }
            tablesStmt = spatialiteConnection.prepare(query);
            while (tablesStmt.step()) {
                tableNames.add(tablesStmt.column_string(0));
            }
        } catch (jsqlite.Exception e) {
            LOG.warn("No se han podido leer las tablas del archivo: " + file.getName());
        } finally {
            SQLiteUtils.closeStmt(tablesStmt);
        }
        ArrayList geometryColumns = new ArrayList();
        if (file.exists()) {
            Database.internal_init();
            List columns = readTableInfo(file, "geometry_columns").columns;
            boolean hasGeometryType = false;
            int index = 0;
            // Stops at the first column named geometry_type, compared without regard to case.
            while (!hasGeometryType && index < columns.size()) {
                hasGeometryType = ((ColumnDef) columns.get(index)).name.equalsIgnoreCase("geometry_type");
                index++;
            }
            Stmt geometryStmt = null;
            try {
                geometryStmt = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(file.getAbsolutePath()).prepare(hasGeometryType
                        ? " select f_table_name, f_geometry_column, geometry_type, coord_dimension, srid, spatial_index_enabled  from geometry_columns"
                        : " select f_table_name, f_geometry_column, type, coord_dimension, srid, spatial_index_enabled  from geometry_columns");
                while (geometryStmt.step()) {
                    GeometryColumn geometryColumn = new GeometryColumn();
                    geometryColumn.tableName = geometryStmt.column_string(0);
                    geometryColumn.columnName = geometryStmt.column_string(1);
                    if (hasGeometryType) {
                        // In the integer layout, the type code is translated into a type name.
                        int typeCode = geometryStmt.column_int(2);
                        geometryColumn.geometryType = GeometryTypeCodes.typeName(typeCode);
                        GeometryTypeCodes.dimension(typeCode);
                    } else {
                        // In the text layout, the stored type string is used as it is.
                        geometryColumn.geometryType = geometryStmt.column_string(2);
                        geometryStmt.column_string(3);
                    }
                    geometryColumn.srid = geometryStmt.column_int(4);
                    geometryColumn.spatialIndexEnabled = DataUtils.int2boolean(geometryStmt.column_int(5));
                    geometryColumns.add(geometryColumn);
                }
            } catch (jsqlite.Exception e) {
                LOG.warn("No se han podido leer los datos de " + file.getName());
            } finally {
                SQLiteUtils.closeStmt(geometryStmt);
            }
        }
        Stmt versionStmt = null;
        try {
            versionStmt = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(file.getAbsolutePath()).prepare("select CheckSpatialMetaData()");
            // CheckSpatialMetaData yields one integer, which is mapped to a metadata type.
            // metadataType stays 0 if the query fails or returns no row.
            if (versionStmt.step()) {
                metadataType = GeometryTypeCodes.metadataType(versionStmt.column_int(0));
            }
        } catch (jsqlite.Exception e) {
            LOG.error("Error al consultar la versión de la base de datos: " + file.getName(), e);
        } finally {
            SQLiteUtils.closeStmt(versionStmt);
        }
        HashMap hashMap = new HashMap();
        Iterator it = geometryColumns.iterator();
        while (it.hasNext()) {
            GeometryColumn geometryColumn = (GeometryColumn) it.next();
            // Keys are table names exactly as stored. A later row for the same table replaces an
            // earlier one, so each table keeps at most one geometry column.
            hashMap.put(geometryColumn.tableName, geometryColumn);
        }
        Iterator it2 = tableNames.iterator();
        while (it2.hasNext()) {
            String str = (String) it2.next();
            TableInfo tableInfo = readTableInfo(file, str);
            tableInfo.spatialiteVersion = TypeCodeNames.metadataTypeName(metadataType);
            // The lookup uses the lower-cased sqlite_master name. For example, a table named Roads
            // matches a geometry_columns entry stored as roads but not one stored as Roads.
            if (hashMap.containsKey(str.toLowerCase())) {
                arrayList.add(new SpatialIndexedTable(tableInfo, (GeometryColumn) hashMap.get(str.toLowerCase())));
            } else {
                arrayList.add(tableInfo);
            }
        }
        return arrayList;
    }

    // Columns prefixed with "f_" hold dates and INTEGER columns prefixed with "b_" hold booleans
    public static ColumnType resolveColumnType(String columnName, String sqlType) {
        // Anything not matched below, including a null or unrecognised type such as VARCHAR, stays
        // TEXT. Both the type and the prefix are compared without regard to case. So a DOUBLE
        // column F_start becomes DATE, an INTEGER column B_active becomes BOOLEAN, and a DOUBLE
        // column b_x stays DOUBLE.
        ColumnType columnType = ColumnType.TEXT;
        if (sqlType != null) {
            if ("DOUBLE".equalsIgnoreCase(sqlType)) {
                if (columnName.toLowerCase().startsWith("f_")) {
                    columnType = ColumnType.DATE;
                } else {
                    columnType = ColumnType.DOUBLE;
                }
            } else if ("INTEGER".equalsIgnoreCase(sqlType)) {
                if (columnName.toLowerCase().startsWith("b_")) {
                    columnType = ColumnType.BOOLEAN;
                } else if (columnName.toLowerCase().startsWith("f_")) {
                    columnType = ColumnType.DATE;
                } else {
                    columnType = ColumnType.INTEGER;
                }
            } else if ("POLYGON".equalsIgnoreCase(sqlType)) {
                columnType = ColumnType.POLYGON;
            } else if ("BLOB".equalsIgnoreCase(sqlType)) {
                columnType = ColumnType.BLOB;
            }
        }
        return columnType;
    }
}
