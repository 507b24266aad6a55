/*
 * Builds a themed dialog that imports a chosen file into a vector layer, then shows and saves a
 * summary of the result. The constructor turns the Uri into a File, records whether it exists,
 * puts the layer name in the target label, wires accept and cancel to CsvImportFileListener with
 * codes 0 and 1, and offers a version choice from the keys of the SigpacDAO configs. show() opens
 * the dialog only when the file exists and otherwise shows the stored error as a toast. The static
 * helpers showStats and saveStats work through the dialog's public fields: showStats builds the
 * result AlertDialog, whose buttons use codes 2 and 3, and saveStats writes the not-found and
 * failed keys to a text file and keeps it in statsFile.
 */
package app.csvimport;

import app.dialog.FragmentHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.SigpacDAO;

import app.feedback.FeedbackView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.importer.ImportReport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RecfeImportDialog extends Dialog
{
    public static final Log log = LogFactory.getLog(RecfeImportDialog.class);
    public final FeedbackView feedbackView;
    public final Layer layer;
    public TextView targetText;
    public LinearLayout loadingView;
    public Button acceptButton;
    public Button cancelButton;
    /**
     * Stays null when the Uri yields no path, and the existence check in the constructor then
     * marks the file as missing.
     */
    public File file = null;
    /**
     * Set by saveStats to the file it writes, and reset to null when writing throws.
     */
    public File statsFile = null;

    /**
     * Starts true and becomes false only in the constructor, when there is no path or the file
     * does not exist; show() reads it to decide whether to open.
     */
    public boolean fileExists = true;
    public String fileError = null;
    public final Context context;
    public final Activity activity;
    public SigpacDAO recordDao;
    public Spinner versionSpinner;
    public LinearLayout versionLayout;
    /**
     * Null until the spinner reports a selection or the configs hold exactly one key.
     */
    public String selectedVersion;
    /**
     * Filled by showStats with the statistics dialog it creates and shows.
     */
    public AlertDialog alertDialog;

    public RecfeImportDialog(Context context, FeedbackView feedbackView, Activity activity, VectorialLayer layer, Uri uri)
    {
        // The wrapper gives the dialog the Holo dialog theme whatever theme the calling context
        // uses.
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        setContentView(R.layout.recfeimportlayer_dialog);
        this.context = context;
        this.activity = activity;
        this.feedbackView = feedbackView;
        this.layer = layer;

        // When this returns null, file stays null and the check below records the file-missing
        // message in fileError.
        String path = FileUtils2.getPathFromUri(context, uri);
        if (path != null)
        {
            this.file = new File(path);
        }

        // Comprobamos que el archivo existe
        if (this.file == null || !this.file.exists())
        {
            this.fileExists = false;
            this.fileError = context.getString(R.string.file_does_not_exist);
        }

        recordDao = new SigpacDAO();

        // Rellenar diálogo
        this.setTitle(context.getString(R.string.recfeimport));
        this.targetText = (TextView) this.findViewById(R.id.dialog_recfeimport_target);

        String targetTextString = context.getString(R.string.recfeimport_target);
        // Without a layer the label shows only the prefix text; with one it reads prefix, a space,
        // then the layer name.
        if (layer != null)
        {
            StringBuilder targetTextSB = FragmentHelpers.newBuilderPair(targetTextString, " ");
            targetTextSB.append(layer.getName());
            targetTextString = targetTextSB.toString();
        }
        this.targetText.setText(targetTextString);

        this.loadingView = (LinearLayout) this.findViewById(R.id.dialog_recfeimport_loading);

        this.acceptButton = (Button) this.findViewById(R.id.dialog_recfeimport_accept);
        this.cancelButton = (Button) this.findViewById(R.id.dialog_recfeimport_cancel);

        this.versionLayout = (LinearLayout) this.findViewById(R.id.dialog_recfeimport_version_layout);
        this.versionSpinner = (Spinner) this.findViewById(R.id.dialog_recfeimport_version_spinner);

        // Both buttons share one listener class and the integer selects the action: 0 for accept,
        // 1 for cancel. showStats uses 2 and 3 for its own buttons.
        this.acceptButton.setOnClickListener(new CsvImportFileListener(this, 0));
        this.cancelButton.setOnClickListener(new CsvImportFileListener(this, 1));
        // Keeps selectedVersion in step with the spinner. When nothing is selected the previous
        // value is kept.
        this.versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
            {
                selectedVersion = adapterView.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                // Sin selección no se cambia la versión
            }
        });

        // Only with more than one config key is the spinner filled and its row made visible. With
        // exactly one key that key is taken directly, and with none selectedVersion stays null.
        List<String> keyList = new ArrayList<>(recordDao.configs.keySet());

        if (keyList.size() > 1)
        {
            ArrayAdapter<String> versionList = new ArrayAdapter<String>(activity, R.layout.narrow_spinner_item, keyList);
            versionList.setDropDownViewResource(R.layout.spinner_item);
            this.versionSpinner.setAdapter(versionList);
            if (keyList.size() == 1)
            {
                this.versionSpinner.setSelection(0);
            }
            this.versionSpinner.setClickable(true);
            this.versionLayout.setVisibility(View.VISIBLE);
        }
        if (keyList.size() == 1)
        {
            selectedVersion = keyList.get(0);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Each line shows the size of one report list followed by its label, for example 3 added
     * entries gives "3 " plus the imported text. Icons change only in some cases: the imported
     * icon becomes a warning when nothing was added, and the not-found and error icons become an
     * accept mark when their lists are empty; otherwise the layout's icons stay. The created
     * AlertDialog is stored in dialog.alertDialog before it is shown.
     */
    public static void showStats(final RecfeImportDialog dialog, ImportReport statistics)
    {
        final Context context = dialog.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        // Inflated with the activity's inflater and no parent, because the view is handed to the
        // builder with setView.
        LayoutInflater inflater = dialog.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.recfeimportstats_dialog, null);

        // Rellenar estadísticas
        TextView importedText = (TextView) view.findViewById(R.id.dialog_recfeimportstats_importedtext);
        String importedString = "" + statistics.added.size() + " " + context.getString(R.string.recfeimport_stats_imported);
        importedText.setText(importedString);
        ImageView importedIcon = (ImageView) view.findViewById(R.id.dialog_recfeimportstats_importedicon);

        if (statistics.added.size() <= 0)
            importedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_warning));


        TextView notFoundText = (TextView) view.findViewById(R.id.dialog_recfeimportstats_notfoundtext);
        String notFoundString = "" + statistics.notFound.size() + " " + context.getString(R.string.recfeimport_stats_notfound);
        notFoundText.setText(notFoundString);
        ImageView notFoundIcon = (ImageView) view.findViewById(R.id.dialog_recfeimportstats_notfoundicon);

        if (statistics.notFound.size() == 0)
            notFoundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_accept));

        TextView errorText = (TextView) view.findViewById(R.id.dialog_recfeimportstats_errortext);
        String errorString = "" + statistics.failed.size() + " " + context.getString(R.string.recfeimport_stats_error);
        errorText.setText(errorString);
        ImageView errorIcon = (ImageView) view.findViewById(R.id.dialog_recfeimportstats_erroricon);

        if (statistics.failed.size() == 0)
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_accept));

        // The save button gets listener code 2 and the accept button code 3, both bound to the
        // same import dialog.
        Button saveButton = (Button) view.findViewById(R.id.dialog_recfeimportstats_viewstats);
        saveButton.setOnClickListener(new CsvImportFileListener(dialog, 2));

        Button acceptButton = (Button) view.findViewById(R.id.dialog_recfeimportstats_accept);
        acceptButton.setOnClickListener(new CsvImportFileListener(dialog, 3));


        builder.setTitle(context.getString(R.string.fileimport_stats_title)).setView(view);

        dialog.alertDialog = builder.create();
        dialog.alertDialog.show();
    }

    /**
     * Needs dialog.file to be non-null. The file name is the imported file's name plus "_stats_",
     * a 14-digit yyyyMMddHHmmss timestamp and ".txt", placed through FileUtils2.buildFilePath
     * under "temp". The UTF-8 content is a blank line and the not-found label with a colon, then
     * each key on its own tab-indented line, then the same block for failed keys; the added list
     * is not written. Each key is cast to String, so a non-String element throws and ends up in
     * the catch block.
     */
    public static void saveStats(final RecfeImportDialog dialog, ImportReport statistics)
    {
        final Context context = dialog.context;
        BufferedWriter writer = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new java.util.Date();
        String fileName = dialog.file.getName() + "_stats_" + dateFormat.format(date) + ".txt";
        String filePath = FileUtils2.buildFilePath(fileName, "temp");
        // statsFile is assigned before writing starts, so it names the target file unless the
        // catch block clears it.
        dialog.statsFile = new File(filePath);
        try
        {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dialog.statsFile), "utf-8"));
            writer.write(System.getProperty("line.separator") +
                    context.getString(R.string.recfeimport_stats_notfound) + ":" +
                    System.getProperty("line.separator"));
            for (Object key : statistics.notFound)
                writer.write("\t" + (String) key + System.getProperty("line.separator"));

            writer.write(System.getProperty("line.separator") +
                    context.getString(R.string.recfeimport_stats_error) + ":" +
                    System.getProperty("line.separator"));
            for (Object key : statistics.failed)
                writer.write("\t" + (String) key + System.getProperty("line.separator"));


            // Closing here flushes the buffer before the success toast. The finally block also
            // passes the writer to FileUtils2, so it is released when an exception interrupts
            // writing.
            writer.close();

            Toast.makeText(dialog.context,
                    context.getString(R.string.fileimport_stats_savedin) + " " + fileName,
                    Toast.LENGTH_SHORT).show();

        }
        catch (Exception e)
        {
            // Any failure is only logged and the user gets no message. statsFile is cleared so a
            // missing or partial file is not offered.
            log.error("Error al escribir fichero de estad\u00ef\u00bf\u00bdsticas", e);
            dialog.statsFile = null;
        }
        finally
        {
            FileUtils2.closeBufferedWriter(writer);
        }
    }

    /**
     * Keeps a dialog built for a missing file from ever opening. The constructor sets fileError
     * together with fileExists = false; the null check covers the case where no message has been
     * set.
     */
    @Override
    public final void show()
    {
        if (fileExists)
            super.show();
        else // mostrar error
        {
            if (this.fileError != null)
                Toast.makeText(context, this.fileError, Toast.LENGTH_SHORT).show();
        }
    }
}
