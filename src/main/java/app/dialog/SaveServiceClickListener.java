/*
 * Saves a WMS or TMS service entry from ServiceEditDialog when its save button is pressed. It
 * locks the form, shows the loading view, copies the form values into the WmsLayer and validates
 * both the layer and its URL. On success it dismisses the dialog and writes the layer to the named
 * repository. The add button's action adds it as new; any other action modifies the entry at
 * layerIndex. On failure the dialog's type-specific visibility is applied again.
 */
package app.dialog;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.configure.MapServiceRepositoryWriter;
import es.vellanor.ita.crtdrd.R;

import java.io.IOException;

import app.geom.LayerUtils;
import app.layers.LayerConfigManager;
import app.listeners.MapActivity;
import ogc.wms.WmsLayer;

public final class SaveServiceClickListener implements View.OnClickListener {
    public final ServiceEditDialog dialog;
    public final WmsLayer service;
    public final int action;
    public final MapActivity activity;
    public final String repositoryName;
    public final String layerName;
    public final int layerIndex;

    public SaveServiceClickListener(
            ServiceEditDialog dialog,
            WmsLayer service,
            int action,
            MapActivity activity,
            String repositoryName,
            String layerName,
            int layerIndex) {
        this.dialog = dialog;
        this.service = service;
        this.action = action;
        this.activity = activity;
        this.repositoryName = repositoryName;
        this.layerName = layerName;
        this.layerIndex = layerIndex;
    }

    @Override
    public void onClick(final View view) {
        final ServiceEditDialog dialog = this.dialog;
        // Controls are disabled and hidden before values are read, so the fields cannot change
        // while they are copied and validated.
        dialog.addLayout.setVisibility(View.GONE);
        final View idText = dialog.idText;
        idText.setEnabled(false);
        idText.setVisibility(View.GONE);
        dialog.idClear.setVisibility(View.GONE);
        final EditText nameText = dialog.nameText;
        nameText.setEnabled(false);
        final EditText wmsLayerText = dialog.wmsLayerText;
        wmsLayerText.setEnabled(false);
        final EditText descrText = dialog.descrText;
        descrText.setEnabled(false);
        final AutoCompleteTextView sridText = dialog.sridText;
        sridText.setEnabled(false);
        final Spinner minScaleSpinner = dialog.minScaleSpinner;
        minScaleSpinner.setEnabled(false);
        final Spinner maxScaleSpinner = dialog.maxScaleSpinner;
        maxScaleSpinner.setEnabled(false);
        final View acceptButton = dialog.acceptButton;
        acceptButton.setEnabled(false);
        acceptButton.setVisibility(View.GONE);
        dialog.loadingLayout.setVisibility(View.VISIBLE);
        dialog.urlValid = null;
        final boolean isWms = dialog.isWmsService();
        final LayerConfigManager configManager = dialog.serviceManager;
        final WmsLayer service = this.service;
        final CompoundButton axisOrientationCheck = dialog.axisOrientationCheck;
        final MapActivity dialogActivity = dialog.activity;
        final EditText urlText = dialog.urlText;
        int result;
        if (isWms) {
            final String group = service.group;
            // The default group, and a type label of WMS, are assigned only when the group is
            // empty; an entry that already has a group keeps its type.
            if (group == null || group.isEmpty()) {
                service.group = dialogActivity.getString(R.string.defaultGroup);
                service.type = dialogActivity.getString(R.string.wms);
            }
            service.urlMapService = urlText.getText().toString();
            service.layerWMS = wmsLayerText.getText().toString();
            service.name = nameText.getText().toString();
            service.description = descrText.getText().toString();
            final AdapterView versionSpinner = dialog.wmsVersionSpinner;
            // With no version or image format selected, an empty string is stored.
            service.versionWMS = versionSpinner.getSelectedItem() != null
                    ? (String) versionSpinner.getSelectedItem()
                    : "";
            service.srid = sridText.getText().toString();
            // The scale range falls back to 0 and 21 when a spinner has no selection, and is
            // stored as strings.
            service.rangeMin =
                    minScaleSpinner.getSelectedItem() != null
                            ? String.valueOf(minScaleSpinner.getSelectedItem())
                            : String.valueOf(0);
            service.rangeMax =
                    maxScaleSpinner.getSelectedItem() != null
                            ? String.valueOf(maxScaleSpinner.getSelectedItem())
                            : String.valueOf(21);
            final AdapterView imageFormatSpinner = dialog.imageFormatSpinner;
            service.imageType = imageFormatSpinner.getSelectedItem() != null
                    ? (String) imageFormatSpinner.getSelectedItem()
                    : "";
            // The axis checkbox is stored as "Y" when checked and "N" when not.
            service.invertAxisOrientation = !axisOrientationCheck.isChecked() ? "N" : "Y";
            LayerUtils.ensureHttpScheme(service);
            // service=WMS and request=GetCapabilities are added only for validation and removed
            // right after, so the saved URL carries neither.
            LayerUtils.addQueryParameter("service", "WMS", service);
            LayerUtils.addQueryParameter("request", "GetCapabilities", service);
            // result is 0 only when both checks pass; because of &&, validateUrl runs only after
            // the layer check succeeds.
            if (LayerUtils.validateWmsLayer(dialogActivity, configManager, service)
                    && dialog.validateUrl(service.urlMapService)) {
                result = 0;
            } else {
                result = 1;
            }
            LayerUtils.removeQueryParameter("request", service);
            LayerUtils.removeQueryParameter("service", service);
        } else {
            // The TMS branch reads no layer name, version, SRID or image format, and adds no query
            // parameters.
            final String group = service.group;
            if (group == null || group.isEmpty()) {
                service.group = dialogActivity.getString(R.string.defaultGroup);
                service.type = dialogActivity.getString(R.string.tms);
            }
            service.urlMapService = urlText.getText().toString();
            service.name = nameText.getText().toString();
            service.description = descrText.getText().toString();
            service.rangeMin =
                    minScaleSpinner.getSelectedItem() != null
                            ? String.valueOf(minScaleSpinner.getSelectedItem())
                            : String.valueOf(0);
            service.rangeMax =
                    maxScaleSpinner.getSelectedItem() != null
                            ? String.valueOf(maxScaleSpinner.getSelectedItem())
                            : String.valueOf(21);
            service.invertAxisOrientation = !axisOrientationCheck.isChecked() ? "N" : "Y";
            LayerUtils.ensureHttpScheme(service);
            if (LayerUtils.validateTmsLayer(dialogActivity, configManager, service)
                    && dialog.validateUrl(service.urlMapService)) {
                result = 0;
            } else {
                result = 1;
            }
        }
        // Writes back the URL as changed by the LayerUtils calls, so the field shows what was
        // validated.
        urlText.setText(service.urlMapService);
        if (result != 0) {
            dialog.applyServiceTypeVisibility();
        }
        if (result == 0) {
            // Restores sensor-driven screen orientation before closing the dialog.
            dialogActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            dialog.dismiss();
            final MapActivity activity = this.activity;
            final int action = this.action;
            try {
                if (action == R.id.dialog_addnewmapservice_addbutton) {
                    MapServiceRepositoryWriter.getInstance(
                            activity, repositoryName)
                            .addMSLayer(layerName, service);
                } else {
                    MapServiceRepositoryWriter.getInstance(
                                    activity,
                                    repositoryName)
                            .modifyMSLayer(layerName, this.layerIndex, service);
                }
            } catch (IOException e) {
                // The dialog is already dismissed here, so a write failure is reported only
                // through the log and a toast. The message is the adding error for the add button
                // and the loading error for a modification.
                ServiceEditDialog.LOG.error(Integer.valueOf(action == R.id.dialog_addnewmapservice_addbutton
                        ? R.string.error_addingNewMSService
                        : R.string.error_loadingMSService), e);
                Toast.makeText(
                                activity, action == R.id.dialog_addnewmapservice_addbutton
                                        ? R.string.error_addingNewMSService
                                        : R.string.error_loadingMSService,
                                Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
