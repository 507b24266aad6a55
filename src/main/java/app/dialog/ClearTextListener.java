/*
 * Click handler that empties one text field of a ServiceEditDialog, chosen by the index given at
 * construction, so one class serves the clear button of every field.
 */
package app.dialog;

import android.view.View;

public final class ClearTextListener implements View.OnClickListener {
    // Selects the text field of the dialog that is cleared
    public final int which;
    public final ServiceEditDialog dialog;

    public ClearTextListener(ServiceEditDialog serviceEditDialog, int i) {
        this.which = i;
        this.dialog = serviceEditDialog;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 4 map to the URL, WMS layer, id, name and description fields; any other
        // value, negatives included, clears the SRID field.
        switch (this.which) {
            case 0:
                this.dialog.urlText.setText("");
                return;
            case 1:
                this.dialog.wmsLayerText.setText("");
                return;
            case 2:
                this.dialog.idText.setText("");
                return;
            case 3:
                this.dialog.nameText.setText("");
                return;
            case 4:
                this.dialog.descrText.setText("");
                return;
            default:
                this.dialog.sridText.setText("");
                return;
        }
    }
}
