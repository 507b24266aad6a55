/*
 * Shows a dialog that names the target table and offers to import a CSV file into it, then reports
 * and saves the import outcome. The constructor resolves the incoming URI to a local file and
 * records whether it exists, and show() either opens the dialog or only shows the error as a
 * toast. The accept and cancel buttons here, and the view and close buttons of the stats alert,
 * all go to CsvImportDialogListener with action codes 0 to 3. That listener reads this dialog's
 * public fields, so the alert that showStats stores in statsDialog and the file that saveStats
 * sets in statsFile drive its later actions.
 */
package app.csvimport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.feedback.FeedbackView;
import app.importer.ImportResult;

import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CsvImportDialog extends Dialog {

    /**
     * Shared logger, also used by CsvImportDialogListener when reading the source file fails.
     */
    public static final Log logger = LogFactory.getLog(CsvImportDialog.class);

    public final Context context;
    public final Activity activity;
    public final LinearLayout loadingLayout;
    public final FeedbackView feedbackView;
    public final Table table;

    public final Button acceptButton;
    public final Button cancelButton;

    /**
     * Local file behind the URI; stays null when FileUtils2 returns no path for it.
     */
    public File sourceFile = null;
    public File statsFile = null;
    /**
     * Starts true and is cleared in the constructor when the path is null or the file is missing;
     * show() checks it.
     */
    public boolean fileExists = true;
    public String fileError = null;
    /**
     * Alert built by showStats, kept here so the listener's close action can dismiss it.
     */
    public AlertDialog statsDialog;

    public CsvImportDialog(Context context, Activity activity, FeedbackView feedbackView, Table table, Uri data) {
        // The Holo dialog theme is applied by wrapping the given context, so the dialog uses that
        // theme whatever theme the host activity has.
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        setContentView(R.layout.csvimportlayer_dialog);
        this.context = context;
        this.activity = activity;
        this.feedbackView = feedbackView;
        this.table = table;

        // Obtener la ruta del fichero a partir de la URI
        String aux = FileUtils2.getPathFromUri(context, data);
        // A null path leaves sourceFile null; both that and a path to a missing file turn show()
        // into a toast only.
        if (aux != null) {
            sourceFile = new File(aux);
        }
        if (sourceFile == null || !sourceFile.exists()) {
            fileExists = false;
            fileError = context.getString(R.string.file_does_not_exist);
        }

        // Personalizar título del diálogo
        this.setTitle(context.getString(R.string.import_entities));

        // Mostrar la tabla de destino
        TextView target = this.findViewById(R.id.dialog_csvimport_target);
        target.setText(context.getString(R.string.csvimport_target) + " " + table.getName());

        loadingLayout = this.findViewById(R.id.dialog_csvimport_loading);

        // Botones
        acceptButton = this.findViewById(R.id.dialog_csvimport_accept);
        // Action 0 reads the file and starts the import; action 1 dismisses this dialog.
        acceptButton.setOnClickListener(new CsvImportDialogListener(this, 0));
        cancelButton = this.findViewById(R.id.dialog_csvimport_cancel);
        cancelButton.setOnClickListener(new CsvImportDialogListener(this, 1));
    }

    /**********
     ESTADISTICAS
     **********/

    public static void showStats(CsvImportDialog dialog, ImportResult result) {

        final ImportResult executionResult = result;

        final CsvImportDialog parent = dialog;

        Context context = dialog.context;

        // Mostrar alerta con las estadísticas del proceso
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        // The stats layout is inflated through the activity and placed in a separate AlertDialog,
        // not in this dialog's content.
        LayoutInflater inflater = dialog.activity.getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.csvimportstats_dialog, null);
        TextView importedText = alertLayout.findViewById(R.id.dialog_csvimportstats_importedtext);
        importedText.setText(executionResult.successes.size() + " " + context.getString(R.string.csvimport_stats_imported));
        ImageView importedIcon = alertLayout.findViewById(R.id.dialog_csvimportstats_importedicon);
        // The imported icon turns into a warning only when nothing was imported, and the error
        // icon into an accept mark only when there were no errors; for 12 successes and 3 errors
        // both keep the layout's own icons.
        if (executionResult.successes.size() <= 0) {
            importedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_warning));
        }
        TextView errorText = alertLayout.findViewById(R.id.dialog_csvimportstats_errortext);
        errorText.setText(executionResult.errors.size() + " " + context.getString(R.string.csvimport_stats_error));
        ImageView errorIcon = alertLayout.findViewById(R.id.dialog_csvimportstats_erroricon);
        if (executionResult.errors.size() == 0) {
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_accept));
        }

        Button viewStatsButton = alertLayout.findViewById(R.id.dialog_csvimportstats_viewstats);
        // Listeners get the import dialog, not the alert, because they read statsFile and
        // statsDialog from it.
        viewStatsButton.setOnClickListener(new CsvImportDialogListener(parent, 2));
        Button acceptStatsButton = alertLayout.findViewById(R.id.dialog_csvimportstats_accept);
        acceptStatsButton.setOnClickListener(new CsvImportDialogListener(parent, 3));

        builder.setTitle(context.getString(R.string.fileimport_stats_title)).setView(alertLayout);
        // Stored before the alert is shown so action 3 can dismiss it.
        parent.statsDialog = builder.create();
        parent.statsDialog.show();
    }

    // Guardar las estadísticas en un fichero temporal
    public static void saveStats(CsvImportDialog dialog, ImportResult result) {

        ImportResult results = result;
        Context context = dialog.context;

        // The timestamp has 14 digits, from year down to second, so the file name changes at most
        // once per second.
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String savedAt = sdf.format(date);

        // For a source named data.csv the name is data.csv_stats_, the 14 digits, then .txt;
        // sourceFile must be non-null here because this line is outside the try.
        String filename = dialog.sourceFile.getName() + "_stats_" + savedAt + ".txt";
        String path = FileUtils2.buildFilePath(filename, "temp");
        // statsFile is set before writing. If writing fails, it is cleared so the view button
        // offers no missing or partial file.
        dialog.statsFile = new File(path);

        BufferedWriter bw = null;
        try {

            FileOutputStream fos = new FileOutputStream(dialog.statsFile);
            // UTF-8 is set explicitly so non-ASCII item text is written the same way whatever the
            // platform default is.
            bw = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));

            // File layout: a heading line, one tab-indented line per success, a blank line, then
            // the same heading and lines for errors.
            bw.write(context.getString(R.string.csvimport_stats_imported) + ":" + System.getProperty("line.separator"));
            // Each item is cast to String; an item of another type throws, is caught below and
            // clears statsFile.
            for (Object successItem : results.successes) {
                bw.write("\t" + (String) successItem + System.getProperty("line.separator"));
            }

            bw.write(System.getProperty("line.separator") + context.getString(R.string.csvimport_stats_error) + ":" + System.getProperty("line.separator"));
            for (Object errorItem : results.errors) {
                bw.write("\t" + (String) errorItem + System.getProperty("line.separator"));
            }

            bw.close();

            // The toast only appears after a complete write.
            Toast.makeText(context, context.getString(R.string.fileimport_stats_savedin) + " " + filename, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            logger.error("Error al escribir fichero de estadísticas", e);
            dialog.statsFile = null;
        } finally {
            // Covers the path where an exception stops before bw.close(); if the stream was never
            // opened, bw is still null.
            FileUtils2.closeBufferedWriter(bw);
        }
    }

    @Override
    public final void show() {
        // When the file is missing the dialog is never shown, and the toast is the only feedback.
        if (fileExists) {
            super.show();
        } else {
            if (fileError != null) {
                Toast.makeText(context, fileError, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
