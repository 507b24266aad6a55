package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.dialog.AddRasterLayerDialog;
import app.dialog.AddSqliteLayerDialog;
import app.dialog.DefinitionQueryDialog;
import app.dialog.DieCutEntityDialog;
import app.edit.UnionFinisher;
import app.properties.Property;

import db.spatial.meta.NamedCode;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;

/**
 * Spinner selection listener shared by several dialogs; the code picks the owner and the action:
 * 3 raster table (AddRasterLayerDialog), 4 minimum scale (AddSqliteLayerDialog), 6 predefined
 * definition query (DefinitionQueryDialog), 7 die-cut layer (DieCutEntityDialog), 8 and 11 export
 * format (the two ShareDialog), 9 surviving feature (UnionFinisher), 12 form combo (FormFragment).
 */
public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final Object owner;
    public final int action;

    public SpinnerItemSelectedListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (this.action) {
            case 3: {
                ((AddRasterLayerDialog) this.owner).selectedService = (NamedCode) parent.getItemAtPosition(position);
                return;
            }
            case 4: {
                // The maximum scale runs from the chosen minimum up to 21, the last one preselected.
                AddSqliteLayerDialog dialog = (AddSqliteLayerDialog) this.owner;
                int minScale = (Integer) parent.getItemAtPosition(position);
                ArrayList<Integer> maxScales = new ArrayList<Integer>();
                for (int scale = minScale; scale <= 21; scale++) {
                    maxScales.add(scale);
                }
                ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(dialog.hostActivity, R.layout.narrow_spinner_item, maxScales);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                dialog.maxScaleSpinner.setAdapter(adapter);
                if (maxScales.size() > 0) {
                    dialog.maxScaleSpinner.setSelection(maxScales.size() - 1);
                }
                dialog.maxScaleSpinner.setEnabled(true);
                return;
            }
            case 6: {
                // Position 0 is the heading of the list, not a query.
                if (position > 0) {
                    Property query = (Property) parent.getItemAtPosition(position);
                    ((DefinitionQueryDialog) this.owner).textInput.setText(query.value);
                }
                return;
            }
            case 7: {
                ((DieCutEntityDialog) this.owner).selectedLayer = (Layer) parent.getItemAtPosition(position);
                return;
            }
            case 8: {
                ((app.dialog.ShareDialog) this.owner).exportFormat = (String) parent.getItemAtPosition(position);
                return;
            }
            case 9: {
                UnionFinisher finisher = (UnionFinisher) this.owner;
                finisher.feature = (Feature) parent.getItemAtPosition(position);
                finisher.showFeatureFields();
                return;
            }
            case 11: {
                ((app.dialog2.ShareDialog) this.owner).exportFormat = (String) parent.getItemAtPosition(position);
                return;
            }
            default:
                // 12: FormFragment combo; what a choice does beyond the spinner's own selection is not
                // shown by the form (SaveFormClickListener reads the spinner when saving).
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
