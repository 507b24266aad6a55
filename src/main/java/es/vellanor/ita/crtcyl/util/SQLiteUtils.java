package es.vellanor.ita.crtcyl.util;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each helper does nothing for a null database or statement. jsqlite errors are logged; apart from a
 * failed commit of an open transaction, which is rolled back and rethrown, they are never rethrown,
 * so callers cannot tell a failed call from a successful one.
 */
public class SQLiteUtils {

    protected final static Log LOGGER = LogFactory.getLog(SQLiteUtils.class);

    public static void beginTransaction(Database db){

        if (db != null) {
            try {
                db.exec("BEGIN TRANSACTION", null);
            } catch (jsqlite.Exception e) {
                LOGGER.error("Error al crear la transacci\u00f3n", e);
            }
        }
    }
    public static void closeDatabase(Database db){
        try {
            if(db!=null){
                db.close();
            }
        } catch (jsqlite.Exception e) {
            LOGGER.error("Error al cerrar la BD", e);
        }
    }
    public static void closeStmt(Stmt stmt){
        try{
            if(stmt!=null){
                stmt.close();

            }

        }catch (jsqlite.Exception e) {
            LOGGER.error("Error al cerrar el STMT", e);
        }
    }
    public static void commitTransaction(Database db){
        if (db != null) {
            try {
                db.exec("COMMIT TRANSACTION", null);
            } catch (jsqlite.Exception e) {
                LOGGER.error("Error al crear la transacci\u00f3n", e);
                try {
                    db.exec("ROLLBACK", null);
                } catch (jsqlite.Exception noTransaction) {
                    // No transaction was open (the caller already rolled it back): nothing to undo.
                    return;
                }
                throw e;
            }
        }

    }
    /**
     * Same null handling as commit; errors are only logged, so nothing signals whether the rollback ran.
     */
    public static void rollback(Database db){

        if (db != null) {
            try {
                db.exec("ROLLBACK", null);
            } catch (jsqlite.Exception e) {
                LOGGER.error("Error al crear la transacci\u00f3n", e);
            }
        }
    }
}
