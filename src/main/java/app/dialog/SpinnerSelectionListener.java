/*
 * Reacts to a minimum scale pick by refilling the maximum scale spinner of one of two dialogs,
 * chosen by mode: 0 for ServiceEditDialog with a WmsLayer as data, any other value for
 * AddRasterLayerDialog with the MapActivity as data. Selected items must be Integer.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import es.vellanor.ita.crtdrd.R;
import app.listeners.MapActivity;
import ogc.wms.WmsLayer;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Dialog dialog;
    public final Object data;

    public SpinnerSelectionListener(Dialog dialog, Object data, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int mode = this.mode;
        Dialog dialog = this.dialog;
        Object data = this.data;
        switch (mode) {
            case 0:
                int intValue = ((Integer) adapterView.getItemAtPosition(position)).intValue();
                WmsLayer wmsLayer = (WmsLayer) data;
                // The upper limit handed to setupScaleSpinner is the layer's rangeMax when present
                // and non-empty, else 21; a null layer also gets 21.
                String str = (wmsLayer == null || wmsLayer.rangeMax == null || wmsLayer.rangeMax.isEmpty()) ? String.valueOf(21) : wmsLayer.rangeMax;
                ServiceEditDialog serviceEditDialog = (ServiceEditDialog) dialog;
                serviceEditDialog.setupScaleSpinner(serviceEditDialog.maxScaleSpinner, intValue, str);
                serviceEditDialog.maxScaleSpinner.setEnabled(true);
                return;
            default:
                int intValue2 = ((Integer) adapterView.getItemAtPosition(position)).intValue();
                ArrayList arrayList = new ArrayList();
                // Lists every level from the selected one up to 21 inclusive: a pick of 15 gives
                // 15 to 21, seven entries, and the last, 21, is then selected.
                while (intValue2 <= 21) {
                    arrayList.add(Integer.valueOf(intValue2));
                    intValue2++;
                }
                Spinner spinner = ((AddRasterLayerDialog) dialog).maxScaleSpinner;
                ArrayAdapter arrayAdapter = new ArrayAdapter((MapActivity) data, R.layout.narrow_spinner_item, arrayList);
                arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(arrayAdapter);
                // A pick above 21 leaves the list empty, so no item is selected, yet the spinner
                // is still enabled.
                if (arrayList.size() > 0) {
                    ((AddRasterLayerDialog) dialog).maxScaleSpinner.setSelection(arrayList.size() - 1);
                }
                ((AddRasterLayerDialog) dialog).maxScaleSpinner.setEnabled(true);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
