/*
 * Stand-in for jsqlite.Stmt of the SpatiaLite JNI binding (jsqlite): a compiled statement on a
 * sqlite-jdbc connection. step() runs it on the first call and then walks its rows; column
 * indexes start at 0 as in the binding. Only the members the project calls.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class Stmt {

    private final PreparedStatement statement;
    private ResultSet rows;
    private boolean executed;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int pos, String value) {
        try {
            statement.setString(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void bind(int pos, byte[] value) {
        try {
            statement.setBytes(pos, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /** Returns true while a row is available; a statement that yields no rows is run and returns false. */
    public boolean step() {
        try {
            if (!executed) {
                executed = true;
                if (statement.execute()) {
                    rows = statement.getResultSet();
                }
            }
            return rows != null && rows.next();
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public int column_count() {
        try {
            ResultSetMetaData md = rows != null ? rows.getMetaData() : statement.getMetaData();
            return md == null ? 0 : md.getColumnCount();
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public String column_name(int col) {
        try {
            ResultSetMetaData md = rows != null ? rows.getMetaData() : statement.getMetaData();
            return md.getColumnLabel(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /** The SQLite type of the value in the current row (Constants.SQLITE_*). */
    public int column_type(int col) {
        Object value = column(col);
        if (value == null) {
            return Constants.SQLITE_NULL;
        } else if (value instanceof byte[]) {
            return Constants.SQLITE_BLOB;
        } else if (value instanceof Double || value instanceof Float) {
            return Constants.SQLITE_FLOAT;
        } else if (value instanceof Number) {
            return Constants.SQLITE_INTEGER;
        }
        return Constants.SQLITE3_TEXT;
    }

    /** The value of the current row as Long, Double, String, byte[] or null. */
    public Object column(int col) {
        try {
            Object value = row().getObject(col + 1);
            return value instanceof Integer ? Long.valueOf((Integer) value) : value;
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public String column_string(int col) {
        try {
            return row().getString(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public int column_int(int col) {
        try {
            return row().getInt(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public double column_double(int col) {
        try {
            return row().getDouble(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public byte[] column_bytes(int col) {
        try {
            return row().getBytes(col + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    private ResultSet row() {
        if (rows == null) {
            throw new Exception("no row");
        }
        return rows;
    }
}
