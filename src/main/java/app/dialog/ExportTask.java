/*
 * Runs the two steps of sharing a layer from ShareDialog as chained background tasks. Mode 0
 * disables the dialog's controls and shows its loading view, then runs the given AsyncTask2 to
 * fetch rows. Its onPostExecute reads the layer's SQLite columns, builds a temporary file path and
 * ExportParams, and starts a mode 1 task with an ExportOperation. Mode 1 runs that operation to
 * get a file Uri and, back on the UI thread, re-enables the controls and opens a send chooser.
 * Controls stay disabled from the start of mode 0 until mode 1 finishes, or until mode 0 finds no
 * rows or fails.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import app.dao.CrtDaoFactory;
import app.export.ExportOperation;
import app.export.ExportParams;
import app.listeners.MapActivity;
import app.op.AsyncTask2;
import app.schema.ColumnDef;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ExportTask extends AsyncTask<Object, Object, Object> {
    // 0: loads the rows and writes the export file, 1: shares the written file
    public int mode;
    public final ShareDialog dialog;

    public ExportTask(ShareDialog shareDialog) {
        this(shareDialog, 0);
    }

    public ExportTask(ShareDialog shareDialog, int mode) {
        this.mode = mode;
        dialog = shareDialog;
    }

    @Override
    public final Object doInBackground(Object[] tasks) {
        int i = mode;
        Object result = null;
        switch (i) {
            case 0: {
                AsyncTask2 task = ((AsyncTask2[]) tasks)[0];
                if (task != null) {
                    try {
                        result = (List) task.run();
                    } catch (Exception e) {
                        ShareDialog.LOG.error("Error al ejecutar la operación", e);
                        // The exception itself becomes the result; onPostExecute's cast to List
                        // then throws, and its catch logs, re-enables the controls and shows the
                        // share error toast.
                        result = e;
                    }
                }
                return result;
            }
            default: {
                AsyncTask2 task = ((AsyncTask2[]) tasks)[0];
                if (task != null) {
                    try {
                        result = (Uri) task.run();
                    } catch (Exception e) {
                        // On failure the result stays null, which onPostExecute reports with the
                        // share error toast.
                        ShareDialog.LOG.error("Error al ejecutar la operación", e);
                    }
                }
                return result;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        int i = mode;
        ShareDialog shareDialog = dialog;
        switch (i) {
            case 0:
                    try {
                        List list = (List) result;
                        // A null or empty list skips the export, re-enables the controls and shows
                        // the no data toast.
                        if (list != null && list.size() > 0) {
                            MapActivity activity = shareDialog.activity;
                            Table layerDet = shareDialog.layer;
                            // The casts require a VectorialLayer whose DAO is a
                            // BaseSpatiaLiteFeatureDAO. Any exception in this block is logged and
                            // reported by the catch below.
                            List<ColumnDef> fields = ((BaseSpatiaLiteFeatureDAO) CrtDaoFactory.getInstance(activity).resolveVectorFeatureDao((VectorialLayer) layerDet)).getSqliteFields((VectorialLayer) layerDet);
                            // The file name is the SpatiaLite data table for a SpatiaLite source,
                            // else the layer name, with spaces turned to underscores, then an
                            // underscore, a fourteen digit timestamp and the format as extension.
                            // A layer named Road edges in KML gives Road_edges_ plus the timestamp
                            // plus .KML, placed under temp by FileUtils2.
                            String filePath = FileUtils2.buildFilePath((layerDet.getSource() instanceof SpatiaLiteServiceDescriptor ? ((SpatiaLiteServiceDescriptor) layerDet.getSource()).getDataTable() : layerDet.getName()).replace(' ', '_') + ("_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + shareDialog.exportFormat), "temp");
                            ExportParams exportParams = new ExportParams();
                            exportParams.columns = fields;
                            exportParams.rows = list;
                            exportParams.format = shareDialog.exportFormat;
                            exportParams.filePath = filePath;
                            ExportOperation exportOperation = new ExportOperation(shareDialog.activity, shareDialog.symbologyFactory);
                            exportOperation.input = exportParams;
                            // The null argument selects the mode 1 constructor, so this second
                            // task shares the file the operation writes while the dialog's
                            // controls stay disabled.
                            new ExportTask(shareDialog, null).execute(new AsyncTask2[]{exportOperation});
                            return;
                        }
                        shareDialog.enableControls();
                        Toast.makeText(shareDialog.activity, shareDialog.activity.getString(R.string.nodata_share), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    catch (Exception e){
                        ShareDialog.LOG.error("Error en onPostExecute", e);
                        shareDialog.enableControls();
                        Toast.makeText(shareDialog.activity, shareDialog.activity.getString(R.string.error_share), Toast.LENGTH_SHORT).show();
                    }
                    return;
            default:
                    try {
                        Uri uri = (Uri) result;
                        // Controls are enabled before the Uri is checked, so both the share path
                        // and the failure path leave them usable.
                        shareDialog.enableControls();
                        MapActivity activity2 = shareDialog.activity;
                        if (uri != null) {
                            // Sends the file as a stream extra with a text/plain type; the chooser
                            // title joins the sendData and of strings with the layer name.
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            activity2.startActivity(Intent.createChooser(intent, activity2.getString(R.string.sendData) + " " + activity2.getString(R.string.of) + " " + shareDialog.layer.getName()));
                            shareDialog.dismiss();
                            return;
                        }
                        Toast.makeText(activity2, activity2.getString(R.string.error_share), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){
                        ShareDialog.LOG.error("Error en onPostExecute", e);
                    }
        }
    }

    @Override
    public final void onPreExecute() {
        // Only mode 0 locks the controls and shows the loading view; mode 1 inherits that state
        // from the chained first step.
        switch (mode) {
            case 0:
                super.onPreExecute();
                ShareDialog shareDialog = dialog;
                shareDialog.formatSpinner.setEnabled(false);
                shareDialog.acceptButton.setEnabled(false);
                shareDialog.acceptButton.setClickable(false);
                shareDialog.cancelButton.setEnabled(false);
                shareDialog.cancelButton.setClickable(false);
                shareDialog.loadingView.setVisibility(View.VISIBLE);
                return;
            default:
                super.onPreExecute();

        }
    }

    // Creates the task that shares the exported file
    public ExportTask(ShareDialog shareDialog, Object ignored) {
        this(shareDialog, 1);
    }
}
