/*
 * A MapServiceCatalogDialog given the tms string resource as its third argument, with nothing else
 * added.
 */
package app.dialog;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import app.listeners.MapActivity;

public final class TmsLayerGroup extends MapServiceCatalogDialog {
    public TmsLayerGroup(MapActivity mapActivity, CrtdrdMapFragment crtdrdMapFragment) {
        super(mapActivity, crtdrdMapFragment, mapActivity.getString(R.string.tms));
    }
}
