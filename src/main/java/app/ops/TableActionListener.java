/*
 * Handles clicks on the buttons of one table row in the table-of-contents list, choosing what to
 * do from the action code fixed at construction. Each instance holds the adapter, through which it
 * reaches the shared controller and activity, and the table its button belongs to. Codes 0 to 7
 * ask to remove the layer, move it up or down in drawing order, show its symbology, select it,
 * edit its definition query, share it or import into it. Any other code opens the delete-all
 * dialog; TocAdapter uses code 8 for that.
 */
package app.ops;

import app.dialog.DefinitionQueryDialog;
import app.dialog.DialogClickHandler;
import app.dialog2.DeleteAllDialog;
import app.dialog2.ShareDialog;
import app.listeners.CancelListener;
import app.symbology.SymbologyShowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.vividsolutions.jts.util.MultiUseHelper;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import app.layer.LayerDeleteTask;

import java.util.Collections;
import java.util.List;

public final class TableActionListener implements View.OnClickListener {
    /**
     * Code chosen by TocAdapter when it wires each button; it picks the branch in onClick.
     */
    public final int action;
    public final TocAdapter adapter;
    public final Table table;

    public TableActionListener(TocAdapter adapter, Table table, int action) {
        this.action = action;
        this.adapter = adapter;
        this.table = table;
    }

    @Override
    public final void onClick(View view) {
        Table table = this.table;
        TocAdapter adapter = this.adapter;
        switch (this.action) {
            case 0: {
                // Ask for confirmation before removing the layer
                LayerDeleteTask controller = adapter.controller;
                // The dialog is built on a Holo dialog theme wrapped around the controller's
                // context.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                        (Context) controller.context, android.R.style.Theme_Holo_Dialog));
                builder.setMessage(R.string.removetable_text).setTitle(R.string.removetable_title);
                // Accepting hands the table to DialogClickHandler, so the removal happens there
                // and not in this branch.
                builder.setPositiveButton(R.string.accept, new DialogClickHandler(8, controller, table))
                        .setNegativeButton(R.string.cancel, new CancelListener(controller, 19));
                builder.create().show();
                return;
            }
            case 1: {
                // Move the layer one position up in the drawing order
                LayerDeleteTask controller = adapter.controller;
                DefaultAlphaActivity activity = controller.activity;
                List tables = activity.getTables();
                int index = 0;
                // The scan does not stop at the first match, so the last position equal to the
                // table is the one used.
                for (int k = 0; k < tables.size(); k++) {
                    if (((Table) tables.get(k)).equals(table)) {
                        index = k;
                    }
                }
                // The top layer, at index 0, cannot move up. For example, with [A, B, C] and B
                // clicked, index is 1 and the swap gives [B, A, C].
                if (index > 0) {
                    Collections.swap(tables, index, index - 1);
                    // Z order is rewritten for every table, not only the two swapped, so it always
                    // equals list position: 0, 1, 2 in the example.
                    for (int k = 0; k < tables.size(); k++) {
                        ((Table) tables.get(k)).setZOrder(k);
                    }
                    // The reordered list goes into the table configuration before the redraw, so
                    // the configuration and the view use the same order.
                    activity.tableConfiguration.setTables(controller.toListTable(tables));
                    activity.refreshView();
                }
                return;
            }
            case 2: {
                // Move the layer one position down in the drawing order
                LayerDeleteTask controller = adapter.controller;
                DefaultAlphaActivity activity = controller.activity;
                List tables = activity.getTables();
                int index = 0;
                for (int k = 0; k < tables.size(); k++) {
                    if (((Table) tables.get(k)).equals(table)) {
                        index = k;
                    }
                }
                // The last layer cannot move down: with three tables, index 2 fails 2 < 2 and
                // nothing changes.
                if (index < tables.size() - 1) {
                    Collections.swap(tables, index, index + 1);
                    for (int k = 0; k < tables.size(); k++) {
                        ((Table) tables.get(k)).setZOrder(k);
                    }
                    activity.tableConfiguration.setTables(controller.toListTable(tables));
                    activity.refreshView();
                }
                return;
            }
            case 3: {
                LayerDeleteTask controller = adapter.controller;
                if (table != null) {
                    new SymbologyShowDialog(controller.activity, table, controller.viewBoundingBox).show();
                }
                return;
            }
            case 4: {
                LayerDeleteTask controller = adapter.controller;
                // The chosen table becomes the controller's current table; TocAdapter highlights
                // the row whose id matches it when it next builds rows.
                controller.currentTable = table;
                controller.activity.refreshView();
                return;
            }
            case 5: {
                LayerDeleteTask controller = adapter.controller;
                // This is the same searchable test that decides whether TocAdapter shows the
                // filter button at all.
                if (table != null && table.isSearchable()) {
                    new DefinitionQueryDialog((Context) controller.context, controller.mapView,
                            controller, table).show();
                }
                return;
            }
            case 6: {
                LayerDeleteTask controller = adapter.controller;
                new ShareDialog(controller.activity, table).show();
                return;
            }
            case 7:
                // The table is stored in a static field of MultiUseHelper, shared by every
                // instance, before the import dialog is created.
                MultiUseHelper.importTable = table;
                new MultiUseHelper(adapter.activity).createImportDialog().show();
                return;
            // Reached by code 8 from the empty button, and by any code not listed above.
            default: {
                LayerDeleteTask controller = adapter.controller;
                new DeleteAllDialog((Context) controller.context, controller.mapView, table).show();
                return;
            }
        }
    }
}
