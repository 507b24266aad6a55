/*
 * Edits one layer's properties in a Holo-themed dialog that is fully built in the constructor. The
 * constructor inflates the layout and looks up every control. It fills the texts from the layer,
 * loads zooms 0 to 21 into both minimum spinners and selects the layer's stored minimums. It then
 * wires the listeners, each of which gets this dialog as its owner and can read the public fields.
 * Finally it calls enableControls and then the activity's lockLandscape.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.layer.LayerTocController;
import app.listeners.MapActivity;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Properties of a layer of the map: name, description, visibility and label zoom ranges and the
 * label expression, whose fields can be picked from the layer. Accept (LayerDialogClickListener3
 * 1) changes the layer in place and saves the layer list through the TOC controller.
 */
public final class ImportDialogHolder extends Dialog {

    public static final Log LOG = LogFactory.getLog(ImportDialogHolder.class);

    public final MapActivity activity;
    public final LayerTocController layerConfigManager;
    public final Layer layer;
    public final EditText nameEditText;
    public final EditText descriptionEditText;
    public final Spinner minScaleSpinner;
    public final Spinner maxScaleSpinner;
    public final Spinner minLabelScaleSpinner;
    public final Spinner maxLabelScaleSpinner;
    public final EditText labelExpressionEditText;
    public final View optionsView;
    public final View loadingView;
    public final Button acceptButton;
    /**
     * Holds the label expression field and the fields button, both added in the constructor;
     * enableControls enables and shows each one.
     */
    public final List<View> editableViews = new ArrayList<View>();
    public final ArrayList<Integer> rangeItems = new ArrayList<Integer>();
    public final ArrayList<Integer> labelRangeItems = new ArrayList<Integer>();

    public ImportDialogHolder(MapActivity activity, LayerTocController tocState, Layer layer) {
        super(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));
        // Set before the findViewById calls below, which would return null without a content view.
        setContentView(R.layout.layerproperties_dialog);
        setTitle(layer.getName());
        // A touch outside the window does not dismiss the dialog, so a stray touch cannot discard
        // the edits.
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        this.layerConfigManager = tocState;
        this.layer = layer;

        this.nameEditText = (EditText) findViewById(R.id.layerproperties_name_text);
        this.descriptionEditText = (EditText) findViewById(R.id.layerproperties_descr_text);
        this.minScaleSpinner = (Spinner) findViewById(R.id.layerproperties_minscale_spinner);
        this.maxScaleSpinner = (Spinner) findViewById(R.id.layerproperties_maxscale_spinner);
        this.minLabelScaleSpinner = (Spinner) findViewById(R.id.layerproperties_minlabelscale_spinner);
        this.maxLabelScaleSpinner = (Spinner) findViewById(R.id.layerproperties_maxlabelscale_spinner);
        this.labelExpressionEditText = (EditText) findViewById(R.id.layerproperties_label_text);
        this.optionsView = findViewById(R.id.layerproperties_options_layout);
        this.loadingView = findViewById(R.id.layerproperties_loading);
        this.acceptButton = (Button) findViewById(R.id.layerproperties_accept);
        Button fieldsButton = (Button) findViewById(R.id.layerproperties_label_fields);
        this.editableViews.add(this.labelExpressionEditText);
        this.editableViews.add(fieldsButton);

        this.nameEditText.setText(layer.getName());
        this.descriptionEditText.setText(layer.getDescripcion());
        this.labelExpressionEditText.setText(layer.getLabelExpression());

        // Minimum zooms 0 to 21; each one fills its maximum spinner from the chosen value up.
        ArrayList<Integer> scales = new ArrayList<Integer>();
        // The bound is inclusive, giving 22 items where each position equals its zoom, so a stored
        // minimum of 5 is selected with setSelection(5) and shows item 5.
        for (int i = 0; i <= 21; i++) {
            scales.add(i);
        }
        // Each minimum spinner gets its own adapter over the same list; the narrow layout draws
        // the closed spinner and spinner_item draws the drop-down rows.
        ArrayAdapter<Integer> minAdapter = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
        minAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.minScaleSpinner.setAdapter(minAdapter);
        ArrayAdapter<Integer> minLabelAdapter = new ArrayAdapter<Integer>(activity, R.layout.narrow_spinner_item, scales);
        minLabelAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.minLabelScaleSpinner.setAdapter(minLabelAdapter);
        Range range = layer.getRange();
        // Only a stored minimum inside 0..21 is selected; a null range or a minimum of 25 leaves
        // the spinner on its default first item, zoom 0.
        if (range != null && range.getMin() >= 0 && range.getMin() <= 21) {
            this.minScaleSpinner.setSelection(range.getMin());
        }
        Range labelRange = layer.getLabelRange();
        if (labelRange != null && labelRange.getMin() >= 0 && labelRange.getMin() <= 21) {
            this.minLabelScaleSpinner.setSelection(labelRange.getMin());
        }
        // Attached after the initial selections; the last argument is 0 for the visibility spinner
        // and 1 for the label spinner.
        this.minScaleSpinner.setOnItemSelectedListener(new LayerSpinnerListener(this, activity, 0));
        this.minLabelScaleSpinner.setOnItemSelectedListener(new LayerSpinnerListener(this, activity, 1));

        // One listener class serves both buttons, told apart by 0 for the fields button and 1 for
        // accept.
        fieldsButton.setOnClickListener(new LayerDialogClickListener3(this, 0));
        this.acceptButton.setOnClickListener(new LayerDialogClickListener3(this, 1));
        // Sets the starting state of every control, through the same call that later makes the
        // form usable again.
        enableControls();
        activity.lockLandscape();
    }

    /**
     * Undoes what the accept listener does while it saves: the form is usable again.
     */
    public final void enableControls() {
        this.nameEditText.setEnabled(true);
        this.descriptionEditText.setEnabled(true);
        this.minScaleSpinner.setEnabled(true);
        this.maxScaleSpinner.setEnabled(true);
        this.minLabelScaleSpinner.setEnabled(true);
        this.maxLabelScaleSpinner.setEnabled(true);
        this.optionsView.setEnabled(true);
        this.optionsView.setVisibility(View.VISIBLE);
        // These two views are made visible as well as enabled, while the controls above are only
        // enabled.
        for (View view : this.editableViews) {
            view.setEnabled(true);
            view.setVisibility(View.VISIBLE);
        }
        this.loadingView.setVisibility(View.GONE);
        this.acceptButton.setVisibility(View.VISIBLE);
    }
}
