/*
 * Handles clicks for RecfeImportDialog, keyed by an action code, in the same way
 * CsvImportDialogListener does for table imports. Action 0 reads the dialog's file into non-empty
 * lines and runs a RecintoImportTask over them through ModeTask, together with the dialog's layer
 * and selected version. Action 1 dismisses the dialog, 2 opens the stats file in a text viewer,
 * and any other code dismisses the dialog's alertDialog.
 */
package app.csvimport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialog.FragmentHelpers;
import app.importer.RecintoImportTask;
import app.importer.SelectionInput;
import app.listeners.ModeTask;
import app.op.AsyncTask2;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public final class CsvImportFileListener implements View.OnClickListener {

    public final int action;
    public final RecfeImportDialog dialog;

    public CsvImportFileListener(RecfeImportDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    final public void onClick(final View view) {

        switch (action) {
            case 0: {

                Context context = dialog.context;
                File file = dialog.file;

                // Leer las líneas del fichero CSV
                ArrayList<String> result = new ArrayList<>();
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Empty lines are dropped; when an exception occurs, lines read before it
                        // are kept and still imported.
                        if (line.length() > 0)
                            result.add(line);
                    }
                } catch (Exception e) {
                    RecfeImportDialog.log.error("Error al procesar el fichero", e);
                    // Mostrar mensaje de error genérico
                    Toast.makeText(context, context.getString(R.string.error_fileimport_generic), Toast.LENGTH_SHORT).show();
                } finally {
                    FileUtils2.closeBufferedReader(br);
                }

                if (result.size() > 0) {
                    // Iniciar la tarea para procesar las líneas
                    RecintoImportTask task = new RecintoImportTask(context);
                    SelectionInput input = new SelectionInput();
                    // Each line is taken whole as an id, and the selected version is passed as
                    // dbKey.
                    input.ids = result;
                    input.layer = dialog.layer;
                    input.dbKey = dialog.selectedVersion;
                    task.input = input;
                    new ModeTask(dialog).execute(new AsyncTask2[]{task});

                } else {
                    // Shown for an empty file and also after a failed read that produced no lines.
                    FragmentHelpers.showStringToast(context, R.string.file_is_empty, context, Toast.LENGTH_SHORT);
                }

            }
            return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
            {
                if (dialog.statsFile != null) {
                    Uri uri;
                    int sdkVersionAux = Build.VERSION.SDK_INT;

                    Context context = dialog.context;

                    // From API 24 on, a file URI passed to another app throws
                    // FileUriExposedException, so a FileProvider content URI is used; older
                    // versions get the file URI directly.
                    if (sdkVersionAux >= Build.VERSION_CODES.N) {
                        String fileProviderAux = context.getPackageName() + ".provider";
                        uri = FileProvider.getUriForFile(context, fileProviderAux, dialog.statsFile);
                    } else {
                        uri = Uri.fromFile(dialog.statsFile);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "text/plain");
                    // No NEW_TASK flag is added here, so this relies on dialog.context being an
                    // Activity context.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            }
            return;
            default:
                    // Closes the alert held by the dialog for any code other than 0, 1 and 2.
                    dialog.alertDialog.dismiss();
        }
    }
}
