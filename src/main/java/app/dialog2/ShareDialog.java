/*
 * Shows the share dialog for one table: a spinner offering CSV and SQLITE, an option to include
 * the definition query, and accept and cancel buttons wired to ShareDialogButtonListener. Accept
 * goes through a confirmation prompt to ShareConfirmListener, which reads exportFormat, table,
 * filter and the checkbox from here. While ShareTask exports, it disables these controls, and it
 * calls enableControls to give them back once a pass ends.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SpinnerItemSelectedListener;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ShareDialog extends Dialog {
	public static final Log log = LogFactory.getLog(ShareDialog.class);
	public final Spinner formatSpinner;
	public final Button acceptButton;
	public final Button cancelButton;
	public final LinearLayout loadingView;
	public final DefaultAlphaActivity activity;
	public final CheckBox exportDefinitionQuery;
	public final Table table;
	public final Filter filter;
	/**
	 * The only mutable field. ShareConfirmListener compares it case-insensitively against "CSV"
	 * and "SQLITE".
	 */
	public String exportFormat;

	public ShareDialog(DefaultAlphaActivity context, Table table) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));

		// Establecemos titulo de la ventana.
		this.setTitle(context.getString(R.string.action_share));
		
		// Create the dialog
		this.setContentView(R.layout.export_file_dialog);
		this.activity = context;
		this.table = table;
		// No filter is applied here, so every export started from this dialog carries a null
		// filter.
		this.filter = null;
		TextView target = (TextView) findViewById(R.id.dialog_sharelayer_target);
		formatSpinner = (Spinner) findViewById(R.id.dialog_sharelayer_spinner);
		loadingView = (LinearLayout) findViewById(R.id.dialog_sharelayer_loading);
		acceptButton = (Button) findViewById(R.id.dialog_sharelayer_accept);
		cancelButton = (Button) findViewById(R.id.dialog_sharelayer_cancel);
		exportDefinitionQuery = (CheckBox) findViewById(R.id.chckExport_definitionQuery);
		cancelButton.setOnClickListener(new ShareDialogButtonListener(this,1));
		acceptButton.setOnClickListener(new ShareDialogButtonListener(this,0));
		// The list order fixes the spinner positions: 0 is CSV and 1 is SQLITE.
		String[] formats = {"CSV","SQLITE"};
		List<String> list = new ArrayList();
		list.add(formats[0]);
		list.add(formats[1]);
		
		// Set adapter to drop down list spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
        		R.layout.narrow_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        formatSpinner.setAdapter(adapter); 
        formatSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 11));
        // Called here so the dialog opens usable, with the loading row hidden.
        enableControls();
	}

	/**
	 * Returns the dialog to its idle state. ShareTask's mode 0 onPreExecute reverses exactly these
	 * steps while an export runs.
	 */
	public final void enableControls() {
		formatSpinner.setEnabled(true);
		View acceptButton = this.acceptButton;
		acceptButton.setEnabled(true);
		acceptButton.setClickable(true);
		View cancelButton = this.cancelButton;
		cancelButton.setEnabled(true);
		cancelButton.setClickable(true);
		loadingView.setVisibility(View.GONE);
	}

}
