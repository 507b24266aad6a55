/*
 * Answers the share confirmation prompt. Action 0 does nothing, and any other action shares the
 * ShareDialog's table in the format held in exportFormat. CSV is produced in the background by a
 * CsvExportTask handed to ShareTask. SQLITE instead sends the existing database file of a
 * SpatiaLite-backed table straight away.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.source.SourceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;

import app.op.AsyncTask2;

import app.exporting.CsvExportTask;
import app.exporting.ExportParams;

import java.io.File;

public final class ShareConfirmListener implements DialogInterface.OnClickListener {
	public final ShareDialog dialog;
	public final int action;

	public ShareConfirmListener(ShareDialog d, int action) {
		this.action = action;
		this.dialog = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		// Negative button. The alert closes itself and leaves the share dialog open.
		case 0:
			break;
		default:
			ExportParams ep = new ExportParams();
			ShareDialog d = this.dialog;
			Filter currentFilter = d.filter;
			Table table = d.table;
			ep.table = table;
			ep.filter = currentFilter;
			// Matching is case-insensitive. A format that is neither CSV nor SQLITE, including
			// null, does nothing.
			if("CSV".equalsIgnoreCase(d.exportFormat)){
				AsyncTask2 oper = new CsvExportTask(d.activity);
				ep.exportDefinitionQuery = d.exportDefinitionQuery.isChecked();
				oper.input = ep;
				new ShareTask(d).execute(new AsyncTask2[]{oper});
			}
			else if("SQLITE".equalsIgnoreCase(d.exportFormat)){
				SourceDescriptor sourceDescriptor = d.table.getSource();
				// Tables from any other kind of source are not shared, and the dialog stays open.
				if(sourceDescriptor instanceof SpatiaLiteServiceDescriptor){
					SpatiaLiteServiceDescriptor slds = (SpatiaLiteServiceDescriptor) sourceDescriptor;
					String fileUri = slds.getDbURL();
					String path = FileUtils2.buildFilePath(fileUri, "data");
					File f = new File(path);
					// The authority, package name plus ".provider", must match a FileProvider
					// declared in the manifest, and the file must lie in one of its configured
					// paths; otherwise getUriForFile throws IllegalArgumentException.
					Uri contentUri = FileProvider.getUriForFile(d.activity, d.activity.getPackageName() + ".provider", f);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					d.activity.startActivity(Intent.createChooser(shareIntent,d.activity.getString(R.string.sendData)+" "+d.activity.getString(R.string.of)+" "+d.table.getName()));
					d.dismiss();
				}
			}
			break;
		}
	}
}
