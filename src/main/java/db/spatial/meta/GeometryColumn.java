/*
 * Plain holder for one geometry_columns row; toString shows the name of the table that owns the
 * column.
 */
package db.spatial.meta;

public final class GeometryColumn {
    public String columnName;
    public String geometryType;
    public boolean spatialIndexEnabled;
    public int srid;
    public String tableName;

    @Override
    public final String toString() {
        return this.tableName;
    }
}
