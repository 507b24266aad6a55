/*
 * The source check depends on the selected item's type string. Each of the three repository
 * descriptor types is cast and passed to keysFor on its own options object of the dialog, and a
 * non-empty result counts as a source. Any other type counts as no source. onNothingSelected hides
 * both the description and the button.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import es.vellanor.ita.crtcyl.client.dao.source.RepoMBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoRasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import app.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to a service chosen in StockLayerDialog. It stores the item as owner.selectedLayer,
 * shows its description, and shows the add-file-source button only when no matching source is found.
 */
public final class ServiceSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Must follow the spinner adapter's order, since the spinner position is used directly as an
     * index.
     */
    public final List<ServiceItem> items;
    public final TextView description;
    public final StockLayerDialog owner;
    public final Button addFileSource;

    public ServiceSpinnerListener(StockLayerDialog accron, ArrayList<ServiceItem> items,
                                  TextView description, Button addFileSource) {

        this.owner = accron;
        this.items = items;
        this.description = description;
        this.addFileSource = addFileSource;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
        owner.selectedLayer = (ServiceItem) this.items.get(pos);
        description.setVisibility(View.VISIBLE);
        description.setText(owner.selectedLayer.description);


        // Defaults to false, so an item with a null source or an unrecognized type shows the
        // add-file-source button.
        boolean hasSource = false;
        if (owner.selectedLayer != null) {
            // Type names are compared ignoring case, and the cast that follows relies on the type
            // string matching the actual class of the source object.
            if ("RepoSpatiaLiteServiceDescriptor".equalsIgnoreCase(owner.selectedLayer.type)) {
            	RepoSpatiaLiteServiceDescriptor source = (RepoSpatiaLiteServiceDescriptor) owner.selectedLayer.source;
                hasSource = (source == null) ? false : !owner.vectorialOptions.keysFor(source).isEmpty();
            } else if ("RepoRasterLiteServiceDescriptor".equalsIgnoreCase(owner.selectedLayer.type)) {
            	RepoRasterLiteServiceDescriptor rasterSource = (RepoRasterLiteServiceDescriptor) owner.selectedLayer.source;
                hasSource = (rasterSource == null) ? false : !owner.rasterOptions.keysFor(rasterSource).isEmpty();
            }
            else if ("RepoMBTilesServiceDescriptor".equalsIgnoreCase(owner.selectedLayer.type)) {
            	RepoMBTilesServiceDescriptor mbTilesSource = (RepoMBTilesServiceDescriptor) owner.selectedLayer.source;
                // MBTiles sources are checked against rasterAllOptions, not rasterOptions.
                hasSource = (mbTilesSource == null) ? false : !owner.rasterAllOptions.keysFor(mbTilesSource).isEmpty();
            }
        }

        if (hasSource)
            this.addFileSource.setVisibility(View.GONE);
        else
            this.addFileSource.setVisibility(View.VISIBLE);

    }

    /**
     * Clearing the selection hides both views but leaves owner.selectedLayer at its last value.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        this.description.setVisibility(View.GONE);
        this.addFileSource.setVisibility(View.GONE);
    }
}
