/*
 * Builds and runs SpatiaLite SQL through a jsqlite Database to create plain tables, register a
 * geometry column on a table, rebuild an existing table around a new autoincrement key, and add a
 * spatial index. createSpatialTable runs createTable and then addGeometryColumn inside one
 * transaction. Table names and values are placed into the SQL through quoteIdentifier or
 * quoteLiteral. Each method that runs SQL directly logs any jsqlite.Exception and rethrows it
 * wrapped in DAOException.
 */
package app.geo.sqlite;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import app.schema.ColumnDef;

import java.util.ArrayList;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GeometryTables {

    /**
     * Shared commons-logging logger for the error and info messages written by every method here.
     */
    public static final Log LOG = LogFactory.getLog(GeometryTables.class);

    /**
     * Registers a column named Geometry with the given SRID and XY dimension through SpatiaLite's
     * AddGeometryColumn, so the table must already exist. A null table name is rejected with
     * IllegalStateException before any SQL is built.
     */
    public static void addGeometryColumn(Database database, String tableName, int epsg, int layerType) throws DAOException {
        if (tableName == null)
            throw new IllegalStateException("La base de datos o el nombre de la tabla son nulos");
        try {
            String geometryType = "";
            // Only layer types 10, 20 and 30 are mapped, to POINT, MULTILINESTRING and
            // MULTIPOLYGON; any other value keeps the initial string.
            if (layerType == 10) {
                geometryType = "POINT";
            } else if (layerType == 20) {
                geometryType = "MULTILINESTRING";
            } else if (layerType == 30) {
                geometryType = "MULTIPOLYGON";
            }

            // For example, tableName roads, epsg 4326 and layerType 20 give SELECT
            // AddGeometryColumn('roads', 'Geometry', 4326, 'MULTILINESTRING', 'XY'); the epsg int
            // is concatenated unquoted.
            String AddGeometryColumnSQL = "SELECT AddGeometryColumn(" + quoteLiteral(tableName) + ", 'Geometry', " + epsg + ", '" + geometryType + "', 'XY');";
            database.exec(AddGeometryColumnSQL, null);
        } catch (jsqlite.Exception e) {
            LOG.error("Error al crear el campo Geometry", e);
            throw new DAOException(e);
        }
    }

    /**
     * Crea una tabla espacial
     *
     * @param database   Base de datos
     * @param layerName  Nombre de la tabla
     * @param fields     Campos de la tabla
     * @param epsg       SRID de la tabla espacial
     * @param layerType  Tipo de la tabla espacial
     * @throws DAOException
     */
    public final void createSpatialTable(Database database, String layerName, ArrayList<ColumnDef> fields, int epsg, int layerType) throws DAOException {
        if (layerName == null)
            throw new IllegalStateException("La base de datos o el nombre de la tabla son nulos");
        try {
            // If either step throws DAOException, the transaction is rolled back and the exception
            // is logged and rethrown. commitTransaction in the finally block runs on both the
            // success and the failure path.
            SQLiteUtils.beginTransaction(database);
            // createTable must come first, because AddGeometryColumn works on a table that already
            // exists.
            createTable(database, layerName, fields);
            addGeometryColumn(database, layerName, epsg, layerType);
        } catch (DAOException e) {
            SQLiteUtils.rollback(database);
            LOG.error("Error al crear la tabla espacial", e);
            throw e;
        } finally {
            SQLiteUtils.commitTransaction(database);
        }
    }
    /**
     * Crea una tabla
     *
     * @param database      Base de datos
     * @param layerName  Nombre de la tabla
     * @param fields        Campos de la tabla
     * @throws DAOException
     */
    public static void createTable(Database database, String layerName, ArrayList<ColumnDef> fields) throws DAOException {
        if (layerName == null)
            throw new IllegalStateException("La base de datos o el nombre de la tabla son nulos");
        try {
            // Every table starts with an autoincrement PK_UID key. Each field then appends its
            // name, with spaces turned into underscores and the result quoted, followed by its
            // type's string form and a comma.
            String createTableSQL = "CREATE TABLE " + quoteIdentifier(layerName) + "(PK_UID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,";
            if (fields != null && fields.size() > 0) {
                for(ColumnDef column: fields) {
                    // For example, a column named Road name whose type prints as TEXT adds
                    // "Road_name" TEXT, to the statement.
                    createTableSQL += quoteIdentifier(column.name.replace(" ", "_")) + " " + column.type.toString() + ",";
                }
            }
            // Cutting the last character drops the trailing comma. With null or empty fields, that
            // is the comma after the key clause, so the table holds only PK_UID.
            createTableSQL = createTableSQL.substring(0, createTableSQL.length() - 1) + ");";
            database.exec(createTableSQL, null);
        } catch (jsqlite.Exception e) {
            LOG.error("Error al crear la tabla", e);
            throw new DAOException(e);
        }
    }

    /**
     * Reconstruye una tabla con una clave pk_uid y recupera su columna de geometría
     *
     * @param database   Base de datos
     * @param layerName  Nombre de la tabla
     * @throws DAOException
     */
    public final void rebuildTable(Database database, String layerName) throws DAOException {
        if (database == null || layerName == null)
            throw new IllegalStateException("La base de datos o el nombre de la tabla son nulos");
        try {
        // Everything below runs in one transaction; a jsqlite.Exception rolls it back and is
        // rethrown as DAOException.
        SQLiteUtils.beginTransaction(database);
            // Reads the table's original CREATE TABLE text from sqlite_master. The statement is
            // closed in finally even if binding or stepping throws.
            Stmt getColumnsStatement = database.prepare("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?");
            String createtable = null;
            try {
                getColumnsStatement.bind(1, layerName);
                if (getColumnsStatement.step()) {
                    createtable = getColumnsStatement.column_string(0);
                }
            } finally {
                SQLiteUtils.closeStmt(getColumnsStatement);
            }
            // If no table has that name, no table is created, copied or dropped.
            if (createtable != null) {
                // Keeps everything after the first opening parenthesis, so a new leading pk_uid
                // column can be placed before the original column list. For example, CREATE TABLE
                // t(a TEXT, b INT) yields CREATE TABLE "t_aux" (pk_uid INTEGER PRIMARY KEY
                // AUTOINCREMENT,a TEXT, b INT).
                String columns = createtable.substring(createtable.indexOf("(") + 1);
                String temptableColumns = "(pk_uid INTEGER PRIMARY KEY AUTOINCREMENT," + columns;
                String createSQL = "CREATE TABLE " + quoteIdentifier(layerName + "_aux") + " " + temptableColumns;
                String copySQL;
                Stmt getGeomStmt;
                String geoSQL;
                String geometry;
                int srid;
                LOG.info("Creación de tabla: " + createSQL);
                database.exec(createSQL, null);
                // SELECT ROWID, * yields each old row's rowid followed by all original columns in
                // order. This matches the aux table's column order, so every copied row keeps its
                // rowid as the new pk_uid.
                copySQL = "INSERT INTO " + quoteIdentifier(layerName + "_aux") + " SELECT ROWID, * FROM " + quoteIdentifier(layerName);
                LOG.info("Copia de datos a la nueva tabla: " + copySQL);
                database.exec(copySQL, null);
                // The geometry type and SRID are looked up under the original table name before
                // that table is dropped. When no row matches, geometry stays null and srid stays
                // -1, which skips the recovery below.
                geoSQL = "SELECT geometry_type, srid FROM 'geometry_columns' WHERE f_table_name = ?";
                LOG.info("Copia de datos a la nueva tabla: " + geoSQL);
                getGeomStmt = database.prepare(geoSQL);
                getGeomStmt.bind(1, layerName);
                if (getGeomStmt.step()) {
                    geometry = getGeomStmt.column_string(0);
                    srid = getGeomStmt.column_int(1);
                } else {
                    geometry = null;
                    srid = -1;
                }
                SQLiteUtils.closeStmt(getGeomStmt);
                // Dropping the original and renaming the aux table leaves the rebuilt table under
                // the original name.
                database.exec("DROP TABLE " + quoteIdentifier(layerName), null);
                database.exec("ALTER TABLE " + quoteIdentifier(layerName + "_aux") + " RENAME TO " + quoteIdentifier(layerName), null);


            if ((geometry != null) && (srid != -1)) {
                // Numeric geometry type codes 1 to 6 become SpatiaLite type names; for example, 5
                // becomes MULTILINESTRING. Any other value is passed on unchanged.
                switch (geometry) {
                    case "1":
                        geometry = "POINT";
                        break;
                    case "2":
                        geometry = "LINESTRING";
                        break;
                    case "3":
                        geometry = "POLYGON";
                        break;
                    case "4":
                        geometry = "MULTIPOINT";
                        break;
                    case "5":
                        geometry = "MULTILINESTRING";
                        break;
                    case "6":
                        geometry = "MULTIPOLYGON";
                        break;
                    default:
                        break;
                }

                // RecoverGeometryColumn registers the column named geometry on the renamed table
                // again, using the saved SRID and type.
                String recover = "SELECT RecoverGeometryColumn(" + quoteLiteral(layerName) + ", 'geometry', " + srid + ", " + quoteLiteral(geometry) + ")";
                LOG.info("Recuperación del campo de geometría: " + recover);
                database.exec(recover, null);
            }
        }
    } catch (jsqlite.Exception e) {
        SQLiteUtils.rollback(database);
        LOG.error("Error al crear el índice en la tabla " + layerName, e);
        throw new DAOException(e);
    }finally {
        SQLiteUtils.commitTransaction(database);


    }
    }
    /**
     * Crea el índice espacial de una tabla
     *
     * @param database   Base de datos
     * @param layerName  Nombre de la tabla
     * @throws DAOException
     */
    public final void createSpatialIndex(Database database, String layerName) throws DAOException {
        if (database == null || layerName == null)
            throw new IllegalStateException("La base de datos o el nombre de la tabla son nulos");
        try {
            // The geometry column name comes from geometry_columns through a case-insensitive
            // table match, so a layer name Roads finds a row stored as roads.
            String createSpatialIndexSQL = "SELECT CreateSpatialIndex(" + quoteLiteral(layerName) + ", (" +
                    "select f_geometry_column from geometry_columns where Lower(f_table_name) = Lower(" + quoteLiteral(layerName) + ")));";
            database.exec(createSpatialIndexSQL, null);
        } catch (jsqlite.Exception e) {
            String message = "Error al crear el índice en la tabla " + layerName;
            LOG.error(message, e);
            throw new DAOException(e);
        }
    }

    /**
     * Wraps a name in double quotes and doubles any embedded double quote, so my"tab becomes
     * "my""tab".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Wraps a value in single quotes and doubles any embedded single quote, so river's becomes
     * 'river''s'.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
