/*
 * Stand-in for jsqlite.Database of the SpatiaLite JNI binding (jsqlite), which is not served for
 * this build. It opens the file through org.xerial:sqlite-jdbc and loads Debian's SpatiaLite
 * module (libsqlite3-mod-spatialite) into every connection, and RasterLite2
 * (libsqlite3-mod-rasterlite2) for the raster coverages where it is installed, so the app's SQL
 * runs for real. The modules are loaded by name: the system's library path finds them on any
 * architecture. Only the members the project calls.
 */
package jsqlite;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteConnection;
import org.sqlite.SQLiteOpenMode;

public class Database {

    private static final int OPEN_READWRITE = 2;
    private static final int OPEN_CREATE = 4;

    private Connection connection;

    /** Loads the SQLite driver that holds the native library. */
    public static void internal_init() {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new Exception("SQLite driver not found", e);
        }
    }

    /**
     * Opens the database file with SQLite's open flags (1 read only, 2 read/write, 4 create;
     * 0: read/write and create). Without the create flag the file must exist.
     */
    public void open(String filename, int mode) {
        close();
        internal_init();
        if (mode == 0) {
            mode = OPEN_READWRITE | OPEN_CREATE;
        }
        SQLiteConfig config = new SQLiteConfig();
        config.resetOpenMode(SQLiteOpenMode.READWRITE);
        config.resetOpenMode(SQLiteOpenMode.CREATE);
        config.setOpenMode((mode & OPEN_READWRITE) != 0 ? SQLiteOpenMode.READWRITE : SQLiteOpenMode.READONLY);
        if ((mode & OPEN_CREATE) != 0) {
            config.setOpenMode(SQLiteOpenMode.CREATE);
        }
        config.enableLoadExtension(true);
        Connection conn;
        try {
            conn = config.createConnection("jdbc:sqlite:" + filename);
        } catch (SQLException e) {
            throw new Exception("unable to open database: " + filename, e);
        }
        try (Statement st = conn.createStatement()) {
            st.execute("SELECT load_extension('mod_spatialite')");
        } catch (SQLException e) {
            try {
                conn.close();
            } catch (SQLException ignored) {
            }
            throw new Exception("SpatiaLite module (mod_spatialite) could not be loaded", e);
        }
        try (Statement st = conn.createStatement()) {
            st.execute("SELECT load_extension('mod_rasterlite2')");
        } catch (SQLException e) {
            // RasterLite2 is only needed by the raster coverages (RL2_* functions).
        }
        connection = conn;
    }

    /** Runs the SQL text (every statement in it); the callback is not called. */
    public void exec(String sql, Callback cb) {
        try {
            ((SQLiteConnection) connection()).getDatabase()._exec(sql);
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /** Compiles the first statement of the SQL text. */
    public Stmt prepare(String sql) {
        try {
            return new Stmt(connection().prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                connection = null;
            }
        }
    }

    private Connection connection() {
        if (connection == null) {
            throw new Exception("database not open");
        }
        return connection;
    }
}
