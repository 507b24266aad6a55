/*
 * Lists project layer files as dialog rows, and tapping a row reads that file's layer
 * configuration and, when it has layers, opens a multi-choice list of them. The checked keys
 * gather in one list that both MultiChoiceListener and LayerDialogClickListener receive. The
 * accept handler also gets the read configuration and the owning ImportLayerDialog.
 */
package common;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.ImportLayerDialog;
import app.dialog.LayerDialogClickListener;
import app.dialog.MultiChoiceListener;
import app.geo.tree.ProjectAdapter;
import app.listeners.MapActivity;

import es.vellanor.ita.crtcyl.client.configure.ConfigurationReaderLayerImpl;
import es.vellanor.ita.crtcyl.core.config.WKSLayerConfiguration;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of ImportLayerDialog: one project per layers file. Tapping a project lists its layers to
 * check; accept copies the checked ones into the current project (LayerDialogClickListener 0).
 */
public final class ImportFileAdapter extends ArrayAdapter<File> {

    public final ImportLayerDialog dialog;
    public final MapActivity activity;

    public ImportFileAdapter(ImportLayerDialog dialog, MapActivity activity, List<File> files) {
        // Passing 0 as the row layout works because getView builds every row itself through
        // ProjectAdapter.projectRow and never relies on ArrayAdapter's own inflation.
        super(activity, 0, files);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The file is final so that the click listener captures this row's file. A recycled
        // convertView gets a fresh listener on every call, which replaces the previous one.
        final File file = getItem(position);
        LinearLayout row = ProjectAdapter.projectRow(this.activity, convertView, FileUtils2.getProjectName(this.activity, file));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLayers(file);
            }
        });
        return row;
    }

    public final void showLayers(File file) {
        WKSLayerConfiguration configuration;
        try {
            // Any read failure is logged and shown as a short toast, and no dialog opens. That
            // includes a result that is not a WKSLayerConfiguration, which fails the cast.
            configuration = (WKSLayerConfiguration) new ConfigurationReaderLayerImpl().readConfiguration(file.getAbsolutePath());
        } catch (Exception e) {
            ImportLayerDialog.LOG.error("Error al leer el proyecto " + file, e);
            Toast.makeText(this.activity, this.activity.getString(R.string.errorloadingproject), Toast.LENGTH_SHORT).show();
            return;
        }
        // A null configuration or an empty layer map ends with the nodata toast instead.
        Map<String, Layer> layers = configuration != null ? configuration.getLayers() : null;
        if (layers == null || layers.isEmpty()) {
            Toast.makeText(this.activity, this.activity.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener keeps the checked keys; the list shows the layer names.
        ArrayList<CharSequence> keys = new ArrayList<CharSequence>();
        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (Map.Entry<String, Layer> entry : layers.entrySet()) {
            keys.add(entry.getKey());
            Layer layer = entry.getValue();
            // A null layer or an unnamed one shows its key, so every row has a label. Keys and
            // labels are filled in the same entry order, so a row's position matches its key's
            // position.
            labels.add(layer != null && layer.getName() != null ? layer.getName() : entry.getKey());
        }
        // A new empty list is made for each dialog, and null below starts with no rows checked, so
        // accept sees only the checks made in this dialog.
        ArrayList<String> selected = new ArrayList<String>();
        new AlertDialog.Builder(new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Dialog))
                .setTitle(FileUtils2.getProjectName(this.activity, file))
                .setMultiChoiceItems(labels.toArray(new CharSequence[labels.size()]), null, new MultiChoiceListener(selected, keys))
                .setPositiveButton(R.string.accept, new LayerDialogClickListener(this.dialog, selected, configuration))
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
