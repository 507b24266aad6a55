/*
 * Runs the definition-query dialog's button actions, picked by the action code given at
 * construction. Action 0 loads the saved history into the host and shows it as a list; a tapped
 * entry is copied into the text box through DialogClickHandler kind 1, and a neutral button
 * deletes the history. Action 1 applies the typed text as the table's definition query, or clears
 * it when blank. For non-blank text it then deletes any identical history row before inserting
 * one, saves layers, refreshes the view and closes the dialog. Any other code clears the text box.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import app.geom.DbUtils;
import app.listeners.AppConstants;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.DefinitionQueriesDbHelper;

/**
 * <p>Listener para los botones del diálogo de consultas de definición</p>
 *
 */
public final class DefinitionQueryButtonListener implements View.OnClickListener {

    public final DefinitionQueryDialog host;
    public final int action;

    public DefinitionQueryButtonListener(final DefinitionQueryDialog host, final int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(final View v) {

        switch (action) {
            case 0:
                // Cargamos el histórico en memoria
                host.loadHistory();

                // The same array is passed to DialogClickHandler, so the index a tap reports maps
                // back to this exact query.
                final CharSequence[] cs = (CharSequence[]) host.history.toArray(new CharSequence[host.history.size()]);

                // Obtenemos el contexto
                final Context context = new android.view.ContextThemeWrapper(host.context,
                        android.R.style.Theme_Holo_Dialog);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.formerdefinitionqueries).setItems(cs, new DialogClickHandler(1, host, cs)).setNeutralButton(R.string.delete_history, new DefinitionQueryClickListener2(host, 0));
                final AlertDialog dialog = builder.create();
                dialog.show();
                break;

            case 1:
                // Whitespace-only input counts as blank. It clears the filter with null and is
                // never written to history.
                if ("".equalsIgnoreCase(host.textInput.getText().toString().trim())) {
                    host.table.setDefinitionQuery(null);
                } else {
                    // The query is stored untrimmed on the table, while both history operations
                    // below use the trimmed text.
                    host.table.setDefinitionQuery(host.textInput.getText().toString());

                    final SQLiteOpenHelper dbHelper = host.historyDao;

                    // Borramos la definition query del histórico si ya existe
                    final String project = AppConstants.projectName;
                    final String query = host.textInput.getText().toString();
                    // Without a project name, history is skipped but the query has already been
                    // applied.
                    if (project != null) {
                        SQLiteDatabase database = null;
                        try {
                            database = dbHelper.getReadableDatabase();
                            // Every row matching project, layer and trimmed query is removed, then
                            // one is inserted. Applying "a=1" three times leaves exactly one
                            // history row for it.
                            database.delete("defqueries", "project=? AND layer=? AND defquery=?",
                                    new String[]{project, host.table.getId(), query.trim()});
                        } catch (Exception e) {
                            // A failed delete is only logged; the insert below still runs.
                            DefinitionQueriesDbHelper.LOG.error("Error al eliminar las definition queries del historial");
                        } finally {
                            DbUtils.closeDatabase(database);
                        }
                    }

                    // Añadimos la definition query al histórico
                    final String newProject = AppConstants.projectName;
                    final String newQuery = host.textInput.getText().toString();
                    if (newProject != null && newQuery != null) {
                        SQLiteDatabase writableDatabase = null;
                        try {
                            writableDatabase = dbHelper.getWritableDatabase();
                            final ContentValues values = new ContentValues();
                            values.put("project", newProject);
                            values.put("layer", host.table.getId());
                            values.put("defquery", newQuery.trim());
                            writableDatabase.insert("defqueries", null, values);
                        } catch (Exception e) {
                            DefinitionQueriesDbHelper.LOG.error("Error al a\u00f1adir una nueva definition query en el historial");
                        } finally {
                            DbUtils.closeDatabase(writableDatabase);
                        }
                    }
                }

                // Reseteamos y refrescamos
                if (host.projectStore != null) {
                    // projectStore may be null, while feedbackView is always refreshed.
                    host.projectStore.saveLayers();
                }
                // Refresh and dismiss run for both the cleared and the applied query.
                host.feedbackView.refresh();
                host.dismiss();
                break;

            // Other codes only empty the text box; the dialog stays open.
            default:
                host.textInput.setText("");
                break;
        }

    }

}
