package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import app.dialog.DataLoadTask;
import app.dialog.ServiceEditDialog;

import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import app.srid.SridEntry;

/**
 * Item picked from the SRID suggestions: the field keeps only the SRID code, which is what the
 * dialogs read back. Code 2 is the SRID field of ServiceEditDialog, 3 that of
 * AddNewVectorialLayerActivityDialog.
 */
public final class SridItemClickListener implements AdapterView.OnItemClickListener {

    public final DataLoadTask owner;
    public final int action;

    public SridItemClickListener(DataLoadTask owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SridEntry entry = (SridEntry) parent.getItemAtPosition(position);
        AutoCompleteTextView sridText;
        switch (this.action) {
            case 2:
                sridText = ((ServiceEditDialog) this.owner.owner).sridText;
                break;
            default:
                sridText = ((AddNewVectorialLayerActivityDialog) this.owner.owner).sridText;
                break;
        }
        sridText.setText(String.valueOf(entry.srid));
        sridText.setSelection(sridText.getText().length());
    }
}
