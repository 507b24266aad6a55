/*
 * Catalog dialog fixed to the WMS service type: it passes the localized wms string to
 * MapServiceCatalogDialog as the type name.
 */
package app.dialog;

import app.listeners.MapActivity;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

public final class WmsCatalogGroup extends MapServiceCatalogDialog {

	public WmsCatalogGroup(MapActivity context, CrtdrdMapFragment mapFragment) {
		super(context, mapFragment, context.getString(R.string.wms));
	}
}
