package app.geo.tree;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.listeners.ModeTask;

import db.spatial.meta.TableInfo;

import es.vellanor.ita.crtdrd.R;

import java.util.List;

/**
 * Tables of a SQLite file offered by AddSqliteLayerDialog, listed by name; the first row is the
 * "select a table" prompt.
 */
public final class TableInfoAdapter extends ArrayAdapter<TableInfo> {

    public final ModeTask task;

    public TableInfoAdapter(ModeTask task, Context context, List<TableInfo> tables) {
        super(context, R.layout.narrow_spinner_item, tables);
        this.task = task;
    }
}
