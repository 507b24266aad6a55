/*
 * Loads a user's extra attributes from a table in a SQLite/Spatialite database and tests a
 * configured "attribute=regex" condition against them. resolve opens the database file whose path
 * is built from userTable's name and "data", checks that the table and columns exist, and selects
 * the configured fields for the row whose id column equals the username. It stores them on a
 * UserCRTDRD under trimmed, lowercase keys. evaluateCondition reads the attributes from the state
 * held by the SecurityManager's security context. Every problem is reported through an alert
 * dialog built on ctx, so ctx must be set before either method is called.
 */
package es.vellanor.ita.crtcyl.client.security.attributes;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.geom.DbUtils;
import app.result.ImportState;
import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtcyl.client.security.UserCRTDRD;
import es.vellanor.ita.crtcyl.client.security.UserTable;
import es.vellanor.ita.crtcyl.client.security.authentication.TableAuthenticationProvider;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Realiza la resolución de los atributos del usuario para el caso de autenticación con tabla.
 * También permite evaluar una condición con los datos del usuario
 *
 */
public class TableUserAttResolver extends AbstractUserAttResolver {
	
	protected final static Log LOGGER = LogFactory.getLog(TableAuthenticationProvider.class);
	/**
	 * Names the database, table, id column and selected fields; resolve uses it without a null
	 * check, so it must be set before resolve runs.
	 */
	private UserTable userTable;

	/**
	 * Returns true when there is no condition, when the condition is malformed or when the
	 * attribute is missing; the last two cases also show an alert. Only a well-formed condition on
	 * an existing attribute can yield false.
	 */
	public boolean evaluateCondition() {
		boolean ok = true;
		
		if (condition != null) {
			
			// split drops trailing empty parts, so "role=" gives one part and "a=b=c" gives three;
			// both reach the non-compliant message.
			String parts[] = condition.split("=");
			String errorMsg = null;
			if (parts.length == 2) {
				// Lowercased to match the keys, because resolve stores attribute names trimmed and
				// lowercased.
				String attName = parts[0].trim().toLowerCase();
				String pattern = parts[1].trim();

				// The cast requires the security context's state to be a UserCRTDRD.
				UserCRTDRD u = (UserCRTDRD) SecurityManager.getInstance().getSecurityContext().state;
				Map<String,String> attValues = u.getAttributes();
				if (attValues.containsKey(attName)) {
					// evaluar con el patrón
					String toMatch = attValues.get(attName);
					// matches() needs the whole value to fit the pattern: for "zone = 0[1-3]",
					// value "02" passes but "102" fails. An invalid regex throws
					// PatternSyntaxException out of this method.
					Matcher m = Pattern.compile(pattern).matcher(toMatch);
					ok = m.matches();
				} else {
					errorMsg = ctx.getString(R.string.userAttributeNotExists, attName);
				}
			} else {
				errorMsg = ctx.getString(R.string.userConditionNonCompliant, condition);
			}

			if (errorMsg != null) {
				showAlertDialog(errorMsg);
			}
		}
		return ok;
	}

	public ImportState resolve(Credentials c) {

		// Returned on every path; it has only its id set when a check fails, an exception occurs
		// or no row matches.
		UserCRTDRD user = new UserCRTDRD();
		user.setId(c.username);
		
		Database.internal_init();
		Stmt st = null;

		try {
			
			if (!FileUtils2.fileExists(FileUtils2.buildFilePath(
					userTable.getBdName(), "data"))) {
				showAlertDialog(ctx.getString(R.string.securityDBNotExists,
						userTable.getBdName()));
				return user;
			}

			ConnectionPoolManagerImpl manager = ConnectionPoolManagerImpl
					.getInstance();
			Database db = manager
					.getSpatialiteConnection(FileUtils2.buildFilePath(userTable.getBdName(), "data"));

			String errorMsg = checkTableFields(db, userTable.getTableName());

			if (errorMsg != null) {
				showAlertDialog(errorMsg);
				return user;
			}

			String sql = "SELECT " + userTable.getFields() + " FROM "
					+ userTable.getTableName() + " WHERE "
					+ userTable.getIdFieldName() + " = ?";

			st = db.prepare(sql);
			st.bind(1, c.username);
			
			// Names must line up with the SELECT column order, since getValues reads column i
			// under name i. With "*" they come from the table itself; otherwise "name, zone"
			// splits into "name" and " zone", which are trimmed later when used as keys.
			String[] colNames = null;
			if (userTable.getFields().equals("*")) {
				// buscar todos los columnas de la tabla
				ArrayList<String> colNamesList = DbUtils.getColumnNames(db, userTable.getTableName());
				String[] arr = new String[colNamesList.size()];
				colNames = colNamesList.toArray(arr);
			} else {
				colNames = userTable.getFields().split(",");
			}

			// Only the first matching row is read.
			if (st.step()) {
				// The id column is then removed under its trimmed, lowercase name, so it does not
				// show up as an attribute when the fields include it or are "*".
				Map<String,String> attrs = getValues(st, colNames);
				// eliminar el id de lo que devuelve
				attrs.remove(userTable.getIdFieldName().trim().toLowerCase());
				
				user.setAttributes(attrs);
			} 

		} catch (Exception e) {
			// The failure is logged and the user built so far is still returned.
			LOGGER.error("Error al consultar inspectores", e);
		} finally {
			SQLiteUtils.closeStmt(st);
		}

		return user;
	}

	/**
	 * Consultar si existen los campos de la tabla cuyo nombre se recibe como parámetro.
	 * La lista de campos se encuentra en el atributo fields. Si alguno no existe se devuelve un mensaje de error
	 * @param db base de datos sqlite
	 * @param tableName nombre de la tabla
	 * @return null si está todo bien, el mensaje de error en caso contrario
	 */
	private String checkTableFields(Database db, String tableName) {
		// Checks the table first, then the id column, then each listed field. A later missing
		// column overwrites an earlier message, so only the last one is reported. No column is
		// checked when the table is missing.
		String errorMsg = null;
		
		if (!DbUtils.tableExists(db, tableName)) {
			errorMsg = ctx.getString(
					R.string.securityTableNotExists,
					tableName);

		} else {
			if (!DbUtils.columnExists(db, tableName,
					userTable.getIdFieldName())) {
				errorMsg = ctx.getString(
						R.string.securityTableFieldNotExists,
						userTable.getIdFieldName(),
						tableName);
			}
			
			// solo si los campos no son *
			if (!userTable.getFields().equals("*")) {
				String fields[] = userTable.getFields().split(",");
				for (int i = 0; i < fields.length; i++) {
					if (!DbUtils.columnExists(db, tableName,
							fields[i].trim())) {
						errorMsg = ctx.getString(
								R.string.securityTableFieldNotExists,
								fields[i], tableName);
					}
				}
			}
		}
		return errorMsg;
	}
	
	/**
	 * On a read error it logs and returns the entries read so far.
	 */
	private Map<String, String> getValues(Stmt st, String colNames[]) {
		
		Map<String,String> result = new HashMap<String, String>();
		int col = 0;
		try {
			for (col = 0; col < colNames.length; col++) {
				result.put(colNames[col].trim().toLowerCase(), st.column_string(col));
			}
		} catch (Exception e) {
			LOGGER.error("Error al leer los atributos del usuario", e);
		}
		return result;
	}
	
	/**
	 * Shows msg on ctx with an accept button that only dismisses it; showing does not block, so
	 * callers return right after.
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
	public UserTable getUserTable() {
		return userTable;
	}

	public void setUserTable(UserTable userTable) {
		this.userTable = userTable;
	}
}
