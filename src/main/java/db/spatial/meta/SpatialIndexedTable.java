/*
 * Table description extended with its geometry column, from which the spatial index name is
 * derived.
 */
package db.spatial.meta;

public final class SpatialIndexedTable extends TableInfo {
    public final GeometryColumn geometryColumn;

    public SpatialIndexedTable(TableInfo tableInfo, GeometryColumn geometryColumn) {
        super(tableInfo);
        this.geometryColumn = geometryColumn;
    }

    /**
     * Builds idx_<table>_<column>, so a table roads with column geom gives idx_roads_geom. Returns
     * null when the column has no spatial index enabled.
     */
    public final String spatialIndexName() {
        GeometryColumn column = this.geometryColumn;
        if (column.spatialIndexEnabled) {
            return "idx_" + column.tableName + "_" + column.columnName;
        }
        return null;
    }
}
