/*
 * Dialog that lets the user pick an export format for a vectorial layer and start the share. The
 * accept and cancel buttons get ShareLayerClickListener handlers, and the format spinner offers
 * GeoCSV, KML and SQLITE through a SpinnerItemSelectedListener. ExportTask reads exportFormat,
 * layer, activity and symbologyFactory from here, disables the controls while it runs, and calls
 * enableControls to restore them.
 */
package app.dialog;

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
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactoryImpl;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.R;
import app.listeners.MapActivity;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ShareDialog extends Dialog {
    public static final Log LOG = LogFactory.getLog(ShareDialog.class);
    /**
     * Format text that ExportTask uses as the file extension and as ExportParams.format; the
     * constructor does not set it.
     */
    public String exportFormat;
    public final MapActivity activity;
    public final SymbologyFactory symbologyFactory;
    public final Layer layer;
    /**
     * The constructor sets this to null.
     */
    public final Filter filter;
    public final Spinner formatSpinner;
    public final LinearLayout loadingView;
    public final Button acceptButton;
    public final Button cancelButton;
    public final CheckBox definitionQueryCheckBox;

    public ShareDialog(MapActivity mapActivity, SymbologyFactoryImpl symbologyFactoryImpl, VectorialLayer vectorialLayer) {
        // Wraps the activity in the Holo dialog theme so the dialog takes that look whatever the
        // activity's own theme is.
        super(new ContextThemeWrapper(mapActivity, android.R.style.Theme_Holo_Dialog));
        setTitle(mapActivity.getString(R.string.action_share));
        setContentView(R.layout.export_file_dialog);
        this.activity = mapActivity;
        this.symbologyFactory = symbologyFactoryImpl;
        this.layer = vectorialLayer;
        this.filter = null;
        TextView textView = (TextView) findViewById(R.id.dialog_sharelayer_target);
        this.formatSpinner = (Spinner) findViewById(R.id.dialog_sharelayer_spinner);
        this.loadingView = (LinearLayout) findViewById(R.id.dialog_sharelayer_loading);
        this.acceptButton = (Button) findViewById(R.id.dialog_sharelayer_accept);
        this.cancelButton = (Button) findViewById(R.id.dialog_sharelayer_cancel);
        this.definitionQueryCheckBox = (CheckBox) findViewById(R.id.chckExport_definitionQuery);
        // The same listener class serves both buttons, told apart by index 0 for accept and 1 for
        // cancel.
        this.acceptButton.setOnClickListener(new ShareLayerClickListener(this, 0));
        this.cancelButton.setOnClickListener(new ShareLayerClickListener(this, 1));
        // The spinner lists these three formats in this order, each as plain text.
        ArrayList arrayList = new ArrayList();
        arrayList.add("GeoCSV");
        arrayList.add("KML");
        arrayList.add("SQLITE");
        Spinner spinner = this.formatSpinner;
        ArrayAdapter arrayAdapter = new ArrayAdapter(mapActivity, R.layout.narrow_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(arrayAdapter);
        this.formatSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 8));
        // Starts with every control enabled and the loading view hidden.
        enableControls();
    }

    /**
     * Re-enables the format spinner and both buttons; ExportTask calls this on empty data, on
     * errors and after the share step.
     */
    public final void enableControls() {
        this.formatSpinner.setEnabled(true);
        this.acceptButton.setEnabled(true);
        this.acceptButton.setClickable(true);
        this.cancelButton.setEnabled(true);
        this.cancelButton.setClickable(true);
        // This undoes what ExportTask.onPreExecute does in mode 0.
        this.loadingView.setVisibility(View.GONE);
    }
}
