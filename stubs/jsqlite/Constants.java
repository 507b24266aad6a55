/*
 * Stand-in for jsqlite.Constants of the SpatiaLite JNI binding (jsqlite): the SQLite value type
 * codes returned by Stmt.column_type (the code compares with SQLITE_BLOB).
 */
package jsqlite;

public final class Constants {

    public static final int SQLITE_INTEGER = 1;
    public static final int SQLITE_FLOAT = 2;
    public static final int SQLITE3_TEXT = 3;
    public static final int SQLITE_BLOB = 4;
    public static final int SQLITE_NULL = 5;

    private Constants() {
    }
}
