/*
 * Describes one table: its name, its columns, its primary-key columns, and the metadata type name
 * of its database; toString shows the table name.
 */
package db.spatial.meta;

import app.schema.ColumnDef;

import java.util.ArrayList;
import java.util.List;

public class TableInfo implements TableDescriptor {
    public List columns;
    public List primaryKeys;
    public String spatialiteVersion;
    public final String tableName;

    public TableInfo(String tableName) {
        this.columns = new ArrayList();
        this.primaryKeys = new ArrayList();
        this.tableName = tableName;
    }

    /**
     * Returns null when primaryKeys is null or empty. With a composite key it returns only the
     * first column collected.
     */
    public final ColumnDef firstPrimaryKey() {
        List list = this.primaryKeys;
        if (list == null || list.size() == 0) {
            return null;
        }
        return (ColumnDef) this.primaryKeys.get(0);
    }

    @Override
    public final String toString() {
        return this.tableName;
    }

    /**
     * Copy constructor that shares the source's column and primary-key lists rather than copying
     * them, so a change to either list shows in both objects.
     */
    public TableInfo(TableInfo tableInfo) {
        this.columns = new ArrayList();
        this.primaryKeys = new ArrayList();
        this.spatialiteVersion = tableInfo.spatialiteVersion;
        this.tableName = tableInfo.tableName;
        this.columns = tableInfo.columns;
        this.primaryKeys = tableInfo.primaryKeys;
    }
}
