/*
 * Lists project files and builds one tappable row per file. getView turns each file into a project
 * name and builds or reuses its row through projectRow. It stores the name as the row's tag and
 * sets a click listener. On a tap, that listener opens a confirmation dialog whose accept button
 * hands the list dialog and the tapped row to a DialogClickHandler.
 */
package app.geo.tree;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogClickHandler;
import app.dialog.LoadProjectDialog;
import app.listeners.MapActivity;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.List;

/**
 * Rows of LoadProjectDialog: one project per layers file. A row carries the project name as its
 * tag; tapping it asks before switching to that project (DialogClickHandler 2).
 */
public final class ProjectAdapter extends ArrayAdapter<File> {

    public final LoadProjectDialog dialog;
    public final MapActivity activity;

    public ProjectAdapter(LoadProjectDialog dialog, MapActivity activity, List<File> files) {
        // Resource 0 is passed because getView builds every row in code, so the adapter never
        // inflates a layout id.
        super(activity, 0, files);
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * The row of a project list (this one and ImportLayerDialog's): a padded line with the
     * project's name, in convertView when that is such a row.
     */
    public static LinearLayout projectRow(Context context, View convertView, String projectName) {
        final LinearLayout row;
        final TextView name;
        // A recycled row is trusted to have its name TextView as child 0, which holds for rows
        // built below.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            name = (TextView) row.getChildAt(0);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // 12 dp in pixels: density 2.0 gives 24 px, while 1.5 gives 18 px, the cast dropping
            // any fraction.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            name = new TextView(context);
            name.setTextSize(18);
            row.addView(name);
        }
        name.setText(projectName);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String projectName = FileUtils2.getProjectName(this.activity, getItem(position));
        final LinearLayout row = projectRow(this.activity, convertView, projectName);
        // The tag is reset on each bind, since a recycled row still carries the previous project's
        // name.
        row.setTag(projectName);
        // The listener reads the name from the clicked view's tag instead of capturing it, so a
        // reused row opens the right project.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null negative listener only closes the confirmation.
                new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog))
                        .setTitle(R.string.load_project)
                        .setMessage(view.getTag().toString())
                        .setPositiveButton(R.string.accept, new DialogClickHandler(2, dialog, view))
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });
        return row;
    }
}
