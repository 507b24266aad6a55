/*
 * Handles the clicks of CsvImportDialog and its stats alert, with the behaviour chosen by the
 * action code fixed at construction. Action 0 reads the source CSV into a list of non-empty lines
 * and passes it, with the dialog's table, to an import task run through ModeTask. Action 1 closes
 * the dialog, 2 opens the saved stats file in an external viewer, and any other code closes the
 * stats alert. All shared state is held in the dialog's fields.
 */
package app.csvimport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.features.FeatureImportTask;
import app.dialog.FragmentHelpers;
import app.importer.ImportInput;
import app.importer.LineImportTask;
import app.listeners.ModeTask;
import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public final class CsvImportDialogListener implements View.OnClickListener {

    public final int action;
    public final CsvImportDialog dialog;

    public CsvImportDialogListener(CsvImportDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    final public void onClick(final View view) {

        // Codes set by CsvImportDialog: 0 accept, 1 cancel, 2 view stats, 3 close stats, which
        // falls to default.
        switch (action) {
            case 0:
            {

                        Context context = dialog.context;
                        File file = dialog.sourceFile;

                        // Leer las líneas del fichero CSV
                        ArrayList<String> result = new ArrayList<>();
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader(new FileReader(file));
                            String line;
                            while ((line = br.readLine()) != null) {
                                // Blank lines are skipped, so a file with only empty lines counts
                                // as empty; when a read fails, a toast is shown, but lines read
                                // before the failure are kept and still imported.
                                if (line.length() > 0)
                                    result.add(line);
                            }
                        } catch (Exception e) {
                            CsvImportDialog.logger.error("Error al procesar el fichero", e);
                            // Mostrar mensaje de error genérico
                            Toast.makeText(context, context.getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
                        } finally {
                            FileUtils2.closeBufferedReader(br);
                        }

                        if (result.size() > 0) {
                            // Iniciar la tarea para procesar las líneas
                            ImportInput input = new ImportInput();
                            input.items = result;
                            input.table = dialog.table;
                            // Vector layers get the line importer; any other table gets the
                            // feature importer.
                            AsyncTask2 task =  (input.table instanceof VectorialLayer) ? (new LineImportTask(context)) : (new FeatureImportTask(context));
                            task.input = input;

                            // The single import task is passed to a ModeTask built around this
                            // dialog, as a one-element array.
                            new ModeTask(dialog).execute(new AsyncTask2[]{task});

                        } else {
                            // Also reached after a read error that produced no lines, so the user
                            // then sees two toasts.
                            FragmentHelpers.showStringToast(context, R.string.file_is_empty, context, Toast.LENGTH_SHORT);
                        }

            }
            return;
            case 1:
                    dialog.dismiss();
            return;
            case 2:
            {
                    // Null when saveStats failed or has not run, in which case this button does
                    // nothing.
                    if (dialog.statsFile != null) {

                        Context context = dialog.context;
                        // The authority is the package name plus .provider; it has to match a
                        // FileProvider declared for the app, or getUriForFile throws.
                        String fileProviderAux = context.getPackageName() + ".provider";
                        Uri uri = FileProvider.getUriForFile(context, fileProviderAux, dialog.statsFile);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "text/plain");
                        // NEW_TASK allows starting from a context that is not an Activity, and the
                        // read grant lets the viewer open the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }
            }
            return;
            default:
                    // Covers code 3 and any unlisted code.
                    dialog.statsDialog.dismiss();
        }
    }
}
