package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a maximum-scale spinner consistent with the chosen minimum. Type 0 drives maxScaleSpinner;
 * any other type drives maxLabelScaleSpinner.
 */
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {

    public final AddNewVectorialLayerActivityDialog dialog;

    public final int type;

    public SpinnerSelectionListener2(final AddNewVectorialLayerActivityDialog dialog, final int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {

        switch(this.type){

            // Change on minScale -> change maxScale
            case 0:

                // Obtenemos el valor del minScale seleccionado
                final int minScale = (Integer) parent.getItemAtPosition(pos);

                // Generamos la nueva escala maxima desde el minimo a 21 y actualizamos
                // el spinner con sus correspondientes opciones
                List newValues = new ArrayList();
                // Values run from the chosen minimum up to 21 inclusive. Choosing 15 gives 15 to
                // 21, which is seven entries. A minimum above 21 gives an empty list.
                for (int count = minScale; count <= 21; count++) {
                    newValues.add(count);
                }
                ArrayAdapter arrayAdapter2 = new ArrayAdapter(this.dialog.activity, R.layout.narrow_spinner_item, newValues);
                arrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
                // Replacing the adapter discards the previous maximum selection.
                this.dialog.maxScaleSpinner.setAdapter(arrayAdapter2);

                // Seleccionamos la mínima escala valida
                if (newValues.size() > 0) {
                    // Selects the last entry, 21. With an empty list nothing is selected, but the
                    // spinner is still enabled.
                    this.dialog.maxScaleSpinner.setSelection(newValues.size() - 1);
                }
                this.dialog.maxScaleSpinner.setEnabled(true);
                break;

            default:

                // Establecemos que las etiquetas se verán en un rango determinado
                final int minScale2 = (Integer) parent.getItemAtPosition(pos);

                // Generamos la nueva escala maxima desde el minimo a 21 y actualizamos
                // el spinner con sus correspondientes opciones
                newValues = new ArrayList();
                for (int count = minScale2; count <= 21; count++) {
                    newValues.add(count);
                }
                arrayAdapter2 = new ArrayAdapter(this.dialog.activity, R.layout.narrow_spinner_item, newValues);
                arrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
                this.dialog.maxLabelScaleSpinner.setAdapter(arrayAdapter2);

                //Seleccionamos la mínima escala valida
                if (newValues.size() > 0) {
                    this.dialog.maxLabelScaleSpinner.setSelection(newValues.size() - 1);
                }
                this.dialog.maxLabelScaleSpinner.setEnabled(true);
                break;
        }


    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
        // Do nothing.
    }
}
