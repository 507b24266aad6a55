/*
 * Dialog form for adding or editing a WMS or TMS map service entry. The constructor inflates the
 * form and prefills each field from the given WmsLayer, using blanks or defaults when the layer or
 * a value is null or empty. It then wires the clear buttons, the scale dependency, the key
 * listener and the accept button, and starts a DataLoadTask. Last, it resets visibility by service
 * type and locks the activity to landscape. isWmsService decides which fields and labels are
 * shown, and validateUrl runs a ModeTask and waits up to five seconds on urlValid for its answer.
 */
package app.dialog;

import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.UrlTextWatcher;

import app.config.AppConfig;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import app.listeners.ModeTask;

import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

import ogc.wms.WmsLayer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ServiceEditDialog extends Dialog {
	public static final Log LOG = LogFactory.getLog(ServiceEditDialog.class);

	public final MapActivity activity;
	public final LayerConfigManager serviceManager;
	public final String serviceType;
	/**
	 * Result of the URL check: null while pending, then true or false. It is volatile, so a write
	 * made on another thread is seen by validateUrl's polling loop.
	 */
	public volatile Boolean urlValid = null;

	public final WmsLayer serviceInfo;
	public final LinearLayout addLayout;
	public final EditText urlText;
	public final EditText wmsLayerText;
	public final EditText idText;
	public final EditText nameText;
	public final EditText descrText;
	public final TextView wmsVersionLabel;
	public final Spinner wmsVersionSpinner;
	public final TextView sridLabel;
	public final AutoCompleteTextView sridText;
	public final Spinner minScaleSpinner;
	public final Spinner maxScaleSpinner;
	public final CheckBox axisOrientationCheck;
	public final Button acceptButton;
	public final LinearLayout loadingLayout;
	public final ImageView wmsLayerClear;
	public final ImageView idClear;
	public final ImageView sridClear;
	public final TextView imageFormatLabel;
	public final Spinner imageFormatSpinner;

	public ServiceEditDialog(MapActivity context, WmsLayer serviceInfo, String dialogTitle,
	                         String callerName, int resourceId, int actionId, String serviceType) {
		// The Holo dialog theme is applied through a wrapper around the activity context.
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
		this.serviceInfo = serviceInfo;
		this.serviceManager = new LayerConfigManager(context);
		Object config = AppConfig.instance;
		this.setTitle(dialogTitle);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.addmslayer);

		// activity and serviceType must be assigned before the first isWmsService call below,
		// because that call reads both.
		this.activity = context;
		this.serviceType = serviceType;

		this.addLayout = (LinearLayout) this.findViewById(R.id.dialog_addmslayer_addlayout);
		this.urlText = (EditText) this.findViewById(R.id.dialog_addmslayer_url_text);
		this.urlText.setHint(context.getString(this.isWmsService() ? R.string.wmsurl : R.string.tmsurl));
		EditText editText = this.urlText;
		String aux = serviceInfo != null && serviceInfo.urlMapService != null && !serviceInfo.urlMapService.isEmpty() ? serviceInfo.urlMapService : "";
		editText.setText(aux);
		ImageView clearUrlText = (ImageView) this.findViewById(R.id.dialog_addmslayer_url_x);
		this.urlText.addTextChangedListener(new UrlTextWatcher(this, 2));

		this.wmsLayerText = (EditText) this.findViewById(R.id.dialog_addmslayer_wmslayer_text);
		editText = this.wmsLayerText;
		aux = serviceInfo != null && serviceInfo.layerWMS != null && !serviceInfo.layerWMS.isEmpty() ? serviceInfo.layerWMS : "";
		editText.setText(aux);
		this.wmsLayerClear = (ImageView) this.findViewById(R.id.dialog_addmslayer_wmslayer_x);

		// The id field and the name field both start from serviceInfo.name.
		this.idText = (EditText) this.findViewById(R.id.dialog_addmslayer_id_text);
		editText = this.idText;
		aux = serviceInfo != null && serviceInfo.name != null && !serviceInfo.name.isEmpty() ? serviceInfo.name : "";
		editText.setText(aux);
		this.idClear = (ImageView) this.findViewById(R.id.dialog_addmslayer_id_x);

		this.nameText = (EditText) this.findViewById(R.id.dialog_addmslayer_name_text);
		editText = this.nameText;
		aux = serviceInfo != null && serviceInfo.name != null && !serviceInfo.name.isEmpty() ? serviceInfo.name : "";
		editText.setText(aux);
		ImageView clearNameText = (ImageView) this.findViewById(R.id.dialog_addmslayer_name_x);

		this.descrText = (EditText) this.findViewById(R.id.dialog_addmslayer_descr_text);
		editText = this.descrText;
		aux = serviceInfo != null && serviceInfo.description != null && !serviceInfo.description.isEmpty() ? serviceInfo.description : "";
		editText.setText(aux);
		ImageView clearDescText = (ImageView) this.findViewById(R.id.dialog_addmslayer_descr_x);

		this.wmsVersionLabel = (TextView) this.findViewById(R.id.dialog_addmslayer_wmsversion_text);
		this.wmsVersionSpinner = (Spinner) this.findViewById(R.id.dialog_addmslayer_wmsversion_spinner);
		// The WMS version choices are the strings 1.1.x and 1.3.0. A stored version is selected
		// only on an exact text match.
		ArrayList<String> data = new ArrayList();
		data.add("1.1.x");
		data.add("1.3.0");
		ArrayAdapter<String> aa = new ArrayAdapter(context, R.layout.narrow_spinner_item, data);
		aa.setDropDownViewResource(R.layout.spinner_item);
		this.wmsVersionSpinner.setAdapter(aa);
		// Select the stored value
		if (serviceInfo != null && serviceInfo.versionWMS != null && !serviceInfo.versionWMS.isEmpty()) {
			selectSpinnerItem(this.wmsVersionSpinner, serviceInfo.versionWMS);
		}

		this.sridLabel = (TextView) this.findViewById(R.id.dialog_addmslayer_srid_text);
		this.sridText = (AutoCompleteTextView) this.findViewById(R.id.dialog_addmslayer_srid_autotext);
		AutoCompleteTextView autoCompleteSrid = this.sridText;
		// The SRID defaults to 4326 when none is stored.
		aux = serviceInfo != null && serviceInfo.srid != null && !serviceInfo.srid.isEmpty() ? serviceInfo.srid : "4326";
		autoCompleteSrid.setText(aux);
		this.sridClear = (ImageView) this.findViewById(R.id.dialog_addmslayer_srid_x);

		this.imageFormatSpinner = (Spinner) this.findViewById(R.id.dialog_addmslayer_imageformat_spinner);
		data = new ArrayList();
		data.add("JPG");
		data.add("PNG");
		aa = new ArrayAdapter(context, R.layout.narrow_spinner_item, data);
		aa.setDropDownViewResource(R.layout.spinner_item);
		this.imageFormatLabel = (TextView) this.findViewById(R.id.dialog_addmslayer_imageformat_text);
		this.imageFormatSpinner.setAdapter(aa);
		// Select the stored value
		if (serviceInfo != null && serviceInfo.imageType != null && !serviceInfo.imageType.isEmpty()) {
			selectSpinnerItem(this.imageFormatSpinner, serviceInfo.imageType);
		}

		this.minScaleSpinner = (Spinner) this.findViewById(R.id.dialog_addmslayer_minscale_spinner);
		aux = serviceInfo != null && serviceInfo.rangeMin != null && !serviceInfo.rangeMin.isEmpty() ? serviceInfo.rangeMin : null;
		// The minimum-scale list always spans 0 to 21.
		this.setupScaleSpinner(minScaleSpinner, 0, aux);
		// Select the stored value
		if (serviceInfo != null && serviceInfo.rangeMin != null && !serviceInfo.rangeMin.isEmpty()) {
			selectSpinnerItem(this.minScaleSpinner, serviceInfo.rangeMin);
		}

		this.maxScaleSpinner = (Spinner) this.findViewById(R.id.dialog_addmslayer_maxscale_spinner);
		// The maximum-scale list gets entries only when a maximum is stored, and it then starts at
		// the stored minimum; for example, a rangeMin of "5" gives 5 to 21, which is 17 entries.
		// rangeMin must be a plain integer here, or parseInt throws NumberFormatException.
		boolean activeMax = serviceInfo != null && serviceInfo.rangeMax != null && !serviceInfo.rangeMax.isEmpty();
		if (activeMax) {
			int min = serviceInfo.rangeMin != null && !serviceInfo.rangeMin.isEmpty() ? Integer.parseInt(serviceInfo.rangeMin) : 0;
			this.setupScaleSpinner(maxScaleSpinner, min, serviceInfo.rangeMax);
		}

		this.maxScaleSpinner.setEnabled(activeMax);

		this.axisOrientationCheck = (CheckBox) this.findViewById(R.id.dialog_addmslayer_field_axis_orientation_check);
		// Select the stored value
		if (serviceInfo != null && serviceInfo.invertAxisOrientation != null && serviceInfo.invertAxisOrientation.equalsIgnoreCase("Y")) {
			axisOrientationCheck.setChecked(true);
		}
		axisOrientationCheck.setText(context.getString(this.isWmsService() ? R.string.invertaxisorientation : R.string.invertY));
		axisOrientationCheck.setEnabled(this.isWmsService());

		this.acceptButton = (Button) this.findViewById(R.id.dialog_addmslayer_accept);
		// Saving is handled by SaveServiceClickListener, which receives the caller name, resource
		// id and action id unchanged.
		acceptButton.setOnClickListener(new SaveServiceClickListener(this, serviceInfo, actionId, context, serviceType, callerName, resourceId));

		this.loadingLayout = (LinearLayout) this.findViewById(R.id.dialog_addmslayer_loading);
		(new DataLoadTask(this, 0)).execute(new Integer[]{1});

		// Clear codes 0 to 5 go with the URL, WMS layer, id, name, description and SRID fields, in
		// that order.
		clearUrlText.setOnClickListener(new ClearTextListener(this, 0));
		wmsLayerClear.setOnClickListener(new ClearTextListener(this, 1));
		idClear.setOnClickListener(new ClearTextListener(this, 2));
		clearNameText.setOnClickListener(new ClearTextListener(this, 3));
		clearDescText.setOnClickListener(new ClearTextListener(this, 4));
		sridClear.setOnClickListener(new ClearTextListener(this, 5));

		// Element dependencies. The minimum scale should not be greater than the maximum one.
		minScaleSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, serviceInfo, 0));

		this.setOnKeyListener(new DialogKeyListener(this, 1));
		// This runs after every field view has been looked up, because it touches most of them.
		applyServiceTypeVisibility();
		context.lockLandscape();
	}

	/**
	 * Selects the first entry whose text equals item. Integer entries compare by their decimal
	 * string, so "12" matches 12. An item that is not a String never matches, and when nothing
	 * matches the selection stays as it was.
	 */
	public static void selectSpinnerItem(Spinner spinner, Object item) {
		for (int i = 0; i < spinner.getCount(); ++i) {
			String itemString;
			if (spinner.getItemAtPosition(i) instanceof Integer) {
				Integer itemNumber = (Integer) spinner.getItemAtPosition(i);
				itemString = itemNumber.toString();
			} else {
				itemString = (String) spinner.getItemAtPosition(i);
			}
			if (itemString.equals(item)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	// Resets the form to its editable state and shows the WMS-only fields
	// only when the service type is WMS.
	public final void applyServiceTypeVisibility() {
		this.addLayout.setVisibility(View.VISIBLE);
		this.idText.setEnabled(true);
		// The id field and its clear button are always hidden, whatever the service type.
		this.idText.setVisibility(View.GONE);
		this.idClear.setVisibility(View.GONE);
		this.nameText.setEnabled(true);
		this.wmsLayerText.setEnabled(true);
		this.descrText.setEnabled(true);
		this.sridText.setEnabled(true);
		this.minScaleSpinner.setEnabled(true);
		this.maxScaleSpinner.setEnabled(true);
		this.acceptButton.setEnabled(true);
		this.acceptButton.setVisibility(View.VISIBLE);
		this.loadingLayout.setVisibility(View.GONE);
		// The WMS-only fields are the layer name, version, SRID and image format.
		int LAYOUT_VISIBILITY = this.isWmsService() ? View.VISIBLE : View.GONE;
		this.wmsLayerText.setVisibility(LAYOUT_VISIBILITY);
		this.wmsLayerClear.setVisibility(LAYOUT_VISIBILITY);
		this.wmsVersionLabel.setVisibility(LAYOUT_VISIBILITY);
		this.wmsVersionSpinner.setVisibility(LAYOUT_VISIBILITY);
		this.sridLabel.setVisibility(LAYOUT_VISIBILITY);
		this.sridText.setVisibility(LAYOUT_VISIBILITY);
		this.sridClear.setVisibility(LAYOUT_VISIBILITY);
		this.imageFormatLabel.setVisibility(LAYOUT_VISIBILITY);
		this.imageFormatSpinner.setVisibility(LAYOUT_VISIBILITY);
	}

	public final boolean isWmsService() {
		// Compares with the localized wms string, so serviceType must be that same resource text;
		// any other value takes the non-WMS path for hints and labels.
		String wmsType = this.activity.getString(R.string.wms);
		return this.serviceType.equals(wmsType);
	}

	public final void setupScaleSpinner(Spinner spinner, int min, String target) {
		ArrayList<Integer> data = new ArrayList();

		// Entries run from min to 21 inclusive: a min of 0 gives 22 entries, 21 gives one, and
		// anything above 21 gives an empty list.
		for (int i = min; i <= 21; ++i) {
			data.add(i);
		}

		ArrayAdapter<Integer> aa = new ArrayAdapter(this.activity, R.layout.narrow_spinner_item, data);
		aa.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(aa);

		if (target != null) {
			selectSpinnerItem(spinner, target);
		}
	}

	/**
	 * Checks the URL in a background task and waits up to five seconds for the result.
	 */
	public final boolean validateUrl(String url) {
		// The result is reset before the task starts, so an answer left from an earlier call is
		// not read as this call's answer.
		this.urlValid = null;
		(new ModeTask(this, 2)).execute(new String[]{url});
		long sleepTime = 0L;
		Boolean result;

		// Polls every 50 ms. After 5000 ms, which is at most 100 sleeps, a result that is still
		// null counts as invalid. The calling thread is blocked for that whole time.
		while ((result = this.urlValid) == null && sleepTime < 5000L) {
			try {
				Thread.sleep(50L);
				sleepTime += 50L;
			} catch (InterruptedException ie) {
				// An interrupt during the wait is turned into an unchecked RuntimeException.
				throw new RuntimeException("An error ocurred while trying to wait for something...");
			}
		}

		boolean valid = result != null ? result : false;

		// On failure or timeout the user sees a long toast that names the service type.
		if (!valid) {
			String message = String.format(this.activity.getString(R.string.error_invalidurl),
					this.activity.getString(this.isWmsService() ? R.string.wms : R.string.tms));
			Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
		}

		return valid;
	}
}
