/*
 * Lists the value kinds a ColumnDef can hold in its type field.
 */
package app.schema;

public enum ColumnType {
    
    INTEGER,
    TEXT,
    DOUBLE,
    POLYGON,
    DATE,
    BOOLEAN,
    BLOB;

    private ColumnType() {
    }
}
