/*
 * Keeps each maximum-scale spinner of the import dialog consistent with its minimum: choosing a
 * minimum rebuilds the shared item list in the ImportDialogHolder with every level from that
 * minimum up to 21, puts a new adapter on the matching max spinner and selects the top value. On
 * the first selection only, the max spinner is moved to the maximum stored in the layer's range or
 * label range, so an existing configuration is shown.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Range;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

import app.listeners.MapActivity;

// para los spinners de mínima escala: rellenan el spinner de máxima escala correspondiente
public final class LayerSpinnerListener implements AdapterView.OnItemSelectedListener {
	// 0: rango de visibilidad, otro: rango de etiquetas
	public final int spinnerType;
	public final ImportDialogHolder dialog;
	public final MapActivity activity;
	/**
	 * True until the first onItemSelected call, which applies the layer's stored maximum once;
	 * later choices keep the default top selection.
	 */
	public boolean firstSelection;

	public LayerSpinnerListener(ImportDialogHolder dialog, MapActivity activity, int spinnerType) {
		this.spinnerType=spinnerType;
		this.dialog=dialog;
		this.activity=activity;
		this.firstSelection=true;
	}

	//la dependencia de escalas es directa (hasta 21 siempre disponibles)
	@Override
	public void onItemSelected(AdapterView< ? > parent, View view,
			int pos, long id) {
		switch (spinnerType) {
		case 0: {
			int selectedMinScale = (Integer) parent.getItemAtPosition(pos);
			dialog.rangeItems.clear();
			// Example: minimum 15 gives items 15 through 21, seven entries, and default selection
			// index 6; a minimum above 21 leaves the list empty, hence the size check.
			for (int i = selectedMinScale; i <= 21; i++) {
				dialog.rangeItems.add(Integer.valueOf(i));
			}
			final ArrayAdapter<Integer> rangeDataAdapter = new ArrayAdapter<Integer>(
					activity, R.layout.narrow_spinner_item, dialog.rangeItems);
			rangeDataAdapter
					.setDropDownViewResource(R.layout.spinner_item);
			dialog.maxScaleSpinner.setAdapter(rangeDataAdapter);
			if (dialog.rangeItems.size() > 0)
				dialog.maxScaleSpinner.setSelection(dialog.rangeItems
						.size() - 1);// selección por defecto del tope
			dialog.maxScaleSpinner.setEnabled(true);
			// valores del config existente en layer al construir el
			// diálogo.
			if (firstSelection) {
				Layer layer = dialog.layer;
				if (layer != null) {
					Range range = layer.getRange();
					ArrayList<Integer> items = dialog.rangeItems;
					if (items != null && range != null) {
						int max = range.getMax();
						// A stored maximum of 18 with minimum 15 is found at index 3; a stored
						// value outside the list leaves the top value selected.
						for (int i = 0; i < items.size(); i++) {
							int itemAsInt = items.get(i).intValue();
							if (itemAsInt == max) {
								dialog.maxScaleSpinner.setSelection(i);// valor configurado del tope
								break;
							}
						}
					}
				}
				firstSelection = false;
			}
			return;
		}
		default: {
			// Same steps as case 0, applied to the label range list, the label max spinner and the
			// layer's label range.
			int selectedMinScale = (Integer) parent.getItemAtPosition(pos);
			dialog.labelRangeItems.clear();
			for (int i = selectedMinScale; i <= 21; i++) {
				dialog.labelRangeItems.add(Integer.valueOf(i));
			}
			final ArrayAdapter<Integer> labelRangeDataAdapter = new ArrayAdapter<Integer>(
					activity, R.layout.narrow_spinner_item, dialog.labelRangeItems);
			labelRangeDataAdapter
					.setDropDownViewResource(R.layout.spinner_item);
			final Spinner maxLabelScaleSpinner = dialog.maxLabelScaleSpinner;
			maxLabelScaleSpinner.setAdapter(labelRangeDataAdapter);
			if (dialog.labelRangeItems.size() > 0)
				maxLabelScaleSpinner.setSelection(dialog.labelRangeItems
						.size() - 1);// selección por defecto del tope
			maxLabelScaleSpinner.setEnabled(true);
			// valores del config existente en layer al construir el
			// diálogo.
			if (firstSelection) {
				Layer layer = dialog.layer;
				if (layer != null) {
					Range labelRange = layer.getLabelRange();
					ArrayList<Integer> items = dialog.labelRangeItems;
					if (items != null && labelRange != null) {
						int max = labelRange.getMax();
						for (int i = 0; i < items.size(); i++) {
							int itemAsInt = items.get(i).intValue();
							if (itemAsInt == max) {
								maxLabelScaleSpinner.setSelection(i);// valor configurado del tope
								break;
							}
						}
					}
				}
				firstSelection = false;
			}
			return;
		}
		}
	}

	/**
	 * No selection leaves the max spinner and its list as they were.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
