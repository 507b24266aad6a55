/*
 * Runs an export of the share dialog's layer when a dialog button is pressed. For KML and GeoCSV
 * it fills an ExportRequest from the dialog's layer, filter and definition-query checkbox. It
 * wraps that request in an ExportInput task and runs it through ExportTask. For SQLITE on a
 * SpatiaLite source it shares a file derived from the database URL through a FileProvider content
 * URI and a send chooser, then dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import java.io.File;

import app.export.ExportInput;
import app.export.ExportRequest;
import app.listeners.MapActivity;
import app.op.AsyncTask2;

public final class ExportClickListener implements DialogInterface.OnClickListener {

  public final int mode;
  public final ShareDialog dialog;

  public ExportClickListener(ShareDialog share, int mode) {
    this.mode = mode;
    this.dialog = share;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Mode 0 ignores the press; any other mode runs the export for the dialog's chosen format.
    switch (mode) {
      case 0:
        break;
        default:
        final ExportRequest params = new ExportRequest();
        // KML requests SRID 4326; every other format, including GeoCSV, requests 25830.
        if ("KML".equalsIgnoreCase(this.dialog.exportFormat)) {
          params.srid = 4326;
        } else {
          params.srid = 25830;
        }
        params.filter = this.dialog.filter;
        params.layer = this.dialog.layer;

        final MapActivity activity = this.dialog.activity;
        if ("KML".equalsIgnoreCase(this.dialog.exportFormat)
            || "GeoCSV".equalsIgnoreCase(this.dialog.exportFormat)) {
          AsyncTask2 input = new ExportInput(activity);
          params.useDefinitionQuery =
              this.dialog.definitionQueryCheckBox.isChecked() ? true
                  : false;
          input.input = params;
          new ExportTask(this.dialog).execute(new AsyncTask2[]{input});
        } else if ("SQLITE".equalsIgnoreCase(this.dialog.exportFormat)) {
          SourceDescriptor sourceDescriptor = this.dialog.layer.getSource();
          // In SQLITE mode, a source that is not SpatiaLite does nothing and the dialog stays
          // open.
          if (sourceDescriptor instanceof SpatiaLiteServiceDescriptor) {
            final String dbUrl = ((SpatiaLiteServiceDescriptor) sourceDescriptor).getDbURL();
            // The shared file path is derived from the database URL plus "data" by FileUtils2.
            String outDebFile = FileUtils2.buildFilePath(dbUrl, "data");
            File exportFile = new File(outDebFile);
            // get a uri for the file
            Uri fileUri =
                FileProvider.getUriForFile(this.dialog.getContext(), this.dialog.getContext().getPackageName() + ".provider", exportFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants read access so the app chosen in the chooser can open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String msg =
                activity.getString(R.string.sendData) + " " + activity.getString(R.string.of) + " "
                    + this.dialog.layer.getName();
            activity.startActivity(Intent.createChooser(intent, msg));
            this.dialog.dismiss();
          }
        }
        break;
    }
  }
}
