/*
 * Authenticates a username and password against a table in a SQLite/Spatialite database described
 * by userTable. Once the SecurityManager reports that authentication has passed, doAutenthicate
 * skips all checks. Otherwise it verifies that the database file, the table, the id column and the
 * password column exist. It then selects the stored password for the username and compares it with
 * the hash of the given password. Missing pieces are shown in an alert dialog on ctx and yield
 * false, so ctx and userTable must be set first.
 */
package es.vellanor.ita.crtcyl.client.security.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.geom.DbUtils;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtcyl.client.security.SecurityUtils;
import es.vellanor.ita.crtcyl.client.security.UserTable;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.R;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableAuthenticationProvider extends AbstractAuthenticationProvider {

	protected final static Log LOGGER = LogFactory.getLog(TableAuthenticationProvider.class);
	

	private  int retriesLimit;
	private UserTable userTable;

	@Override
	public boolean doAutenthicate(Credentials credentials) {
		SecurityManager secManager = SecurityManager.getInstance();
		if (secManager.authenticationPassed()) {
			// si ya se ha autenticado, lo dejamos pasar
			return true;
		}
		Stmt st = null;
		String errorMsg = null;
		boolean ok = false;
		Database.internal_init();

		try {
			
			if (!FileUtils2.fileExists(FileUtils2.buildFilePath(
					userTable.getBdName(), "data"))) {
				errorMsg = ctx.getString(R.string.securityDBNotExists,
						userTable.getBdName());
			}

			if (errorMsg != null) {
				// si exite algun error no continuar
				showAlertDialog(errorMsg);
				return false;
			}

			ConnectionPoolManagerImpl manager = ConnectionPoolManagerImpl
					.getInstance();
			Database db = manager
					.getSpatialiteConnection(FileUtils2.buildFilePath(userTable.getBdName(), "data"));
			// If the pool returns null, the same path is requested a second time before the
			// connection is used.
			if (db == null) {
				db = manager.getSpatialiteConnection(FileUtils2
						.buildFilePath(userTable.getBdName(), "data"));
			}

			/*
			 * comprobar que existen la tabla y los campos de id y password
			 */
			errorMsg = null;
			// Both column checks run; when both columns are missing, the password column's message
			// replaces the id column's.
			if (!DbUtils.tableExists(db, userTable.getTableName())) {
				errorMsg = ctx.getString(
						R.string.securityTableNotExists,
						userTable.getTableName());

			} else {
				if (!DbUtils.columnExists(db, userTable.getTableName(),
						userTable.getIdFieldName())) {
					errorMsg = ctx.getString(
							R.string.securityTableFieldNotExists,
							userTable.getIdFieldName(),
							userTable.getTableName());
				}
				if (!DbUtils.columnExists(db, userTable.getTableName(),
						userTable.getPassFieldName())) {
					errorMsg = ctx.getString(
							R.string.securityTableFieldNotExists,
							userTable.getPassFieldName(),
							userTable.getTableName());
				}
			}

			if (errorMsg != null) {
				showAlertDialog(errorMsg);
				return false;
			}

			// The username is bound as a parameter rather than joined into the SQL text.
			String sql = "SELECT " + userTable.getPassFieldName() + " FROM "
					+ userTable.getTableName() + " WHERE "
					+ userTable.getIdFieldName() + " = ?";

			st = db.prepare(sql);
			st.bind(1, credentials.username);

			// No row means an unknown user, and ok stays false.
			if (st.step()) {
				// The stored value is compared, ignoring case, with the hash SecurityUtils
				// computes for the given password in the table's encryption mode. A NULL stored
				// value throws here, and the catch turns it into false.
				String savedPass = st.column_string(0);

				// comparar el password guardado con el hash del que viene
				if (savedPass.equalsIgnoreCase(SecurityUtils
								.getHashPassword(credentials.password, userTable.getEncryptionMode()))) {
					
					ok = true;
				}

			} 

		} catch (Exception e) {
			// Any exception counts as a failed login: it is logged and ok stays false.
			LOGGER.error("Error al consultar inspectores", e);
		} finally {
			SQLiteUtils.closeStmt(st);
		}

		return ok;
	}


	

	/**
	 * Uses ctx, so setCtx must have been called; the accept button only dismisses the dialog.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(
				ctx).setTitle("Authentication").setMessage(msg)
				.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();

		alertDialog.show();
	}

	public int getRetriesLimit() {
		return retriesLimit;
	}

	public UserTable getUserTable() {
		return userTable;
	}

	@Override
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setRetriesLimit(int retriesLimit) {
		this.retriesLimit = retriesLimit;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}
}
