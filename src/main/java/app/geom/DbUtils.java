package app.geom;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import java.util.ArrayList;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DbUtils {
	public static final Log log = LogFactory.getLog(DbUtils.class);
	
	/**
	 * Accepts null and swallows any exception from close, so it can sit in a finally block without
	 * masking an earlier error.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor == null) return;
		try {
			cursor.close();
		} catch (Exception e) {}
	}
	
	public static void closeDatabase(SQLiteDatabase db) {
		if (db == null) return;
		try {
			db.close();
		} catch (Exception e) {}
	}
	
	public static boolean columnExists(Database db, String tableName, String fieldName) {
		boolean result = false;
		Stmt stmtColExists = null;
		try {
			stmtColExists = db.prepare(String.format("PRAGMA table_info('%s')", tableName.replace("'", "''")));
			while(stmtColExists.step()) {
				if (fieldName.equalsIgnoreCase(stmtColExists.column_string(1))) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			log.error(e);
		} finally {
			SQLiteUtils.closeStmt(stmtColExists);
		}
		
		return result;
	}
	
	public static boolean tableExists(Database db, String tableName) {
		boolean result = false;
		Stmt statement = null;
		try {
			statement = db.prepare("SELECT count(1) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE");
			statement.bind(1, tableName);
			// True only when exactly one table matches the name ignoring case; any exception is
			// swallowed and also yields false.
			if (statement.step() && statement.column_int(0) == 1) result = true;
		} catch (Exception e) {
		} finally {
			SQLiteUtils.closeStmt(statement);
		}
		
		return result;
	}
	
	public static ArrayList getColumnNames(Database db, String tableName) {
		ArrayList result = new ArrayList();
		Stmt statement = null;
		
		try {
			// Names come back in table order. A missing table gives an empty list, and an error
			// after some rows keeps the names already added.
			statement = db.prepare(String.format("PRAGMA table_info('%s')", tableName.replace("'", "''")));
			while(statement.step()) {
				result.add(statement.column_string(1));
			}
		} catch (Exception e) {
			log.error("Error al recuperar los nombres de los campos de la tabla");
		} finally {
			SQLiteUtils.closeStmt(statement);
		}
		
		return result;
	}
}
