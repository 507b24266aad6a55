/*
 * Handles the buttons of the definition-query history dialog through one class whose action code
 * picks the behaviour: action 0 asks for confirmation, action 1 cancels it and action 2 deletes
 * the history. Pressing the history button opens a confirmation alert whose accept and cancel
 * buttons are new instances of this same listener with actions 2 and 1. Deletion removes every
 * "defqueries" row for the current project name and the dialog's table id, then dismisses the
 * owning DefinitionQueryDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ContextThemeWrapper;

import app.geom.DbUtils;
import app.listeners.AppConstants;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.DefinitionQueriesDbHelper;

/**
 * Listener para la eliminación del historial de definition queries de la capa
 */

public final class DefinitionQueryClickListener2 implements DialogInterface.OnClickListener {
    public final DefinitionQueryDialog dialog;
    public final int action;
    public DefinitionQueryClickListener2(DefinitionQueryDialog dialog, int action) {
    	this.action=action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The switch chooses by the action code fixed in the constructor, not by the clicked
		// button index passed as which.
		switch(this.action){
			case 0: {
				/*  Diálogo de confirmación para eliminar el historial de
				 * definition queries para esta capa
				 */
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this.dialog.context, android.R.style.Theme_Holo_Dialog));
				builder.setMessage(R.string.delete_history_question).setTitle(R.string.delete_history);
				// Accept maps to action 2, which reaches the default branch below, so any code
				// other than 0 and 1 also deletes.
				builder.setPositiveButton(R.string.accept, new DefinitionQueryClickListener2(this.dialog,2))
					.setNegativeButton(R.string.cancel, new DefinitionQueryClickListener2(this.dialog,1));
				builder.create().show();
				break;
			}
			case 1:
				// Here dialog is the method parameter, which hides the field, so this cancels only
				// the confirmation alert and leaves the definition-query dialog open.
				dialog.cancel();
				break;
			default: {
				//Eliminar todo el historial de definition queries para esta capa
				SQLiteOpenHelper historyDao = this.dialog.historyDao;
				String projectName = AppConstants.projectName;
				// With no project name or no table the delete is skipped, but the history dialog
				// is still dismissed afterwards.
				if (projectName != null) {
					Table table = this.dialog.table;
					if (table != null) {
						SQLiteDatabase database = null;
						try {
							database = historyDao.getReadableDatabase();
							database.delete("defqueries", "project=? AND layer=?",
									new String[]{projectName, table.getId()});
						} catch (Exception e) {
							DefinitionQueriesDbHelper.LOG.error("Error al eliminar las definition queries del historial");
						} finally {
							// Runs even when getReadableDatabase or delete throws, so the database
							// handle is closed on every path.
							DbUtils.closeDatabase(database);
						}
					}
				}
				//Cerrar el diálogo del historial
				this.dialog.dismiss();
				break;
			}

		}
	}

}
