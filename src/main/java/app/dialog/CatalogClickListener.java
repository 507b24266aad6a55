/*
 * Click handler for catalog add buttons. Action 0 opens the service dialog for a new WmsLayer, and
 * any other action opens the group dialog with no existing entry.
 */
package app.dialog;

import android.view.View;

import es.vellanor.ita.crtdrd.R;

import ogc.wms.WmsLayer;

public final class CatalogClickListener implements View.OnClickListener {
   public final CatalogExpandableAdapter callback;
   public final MapServiceCatalogDialog catalog;
   public final String name;
   public final int action;

   public CatalogClickListener(int action, CatalogExpandableAdapter callback, MapServiceCatalogDialog catalog, String name) {
      this.action = action;
      this.catalog = catalog;
      this.callback = callback;
      this.name = name;
   }

   @Override
   public void onClick(View v) {
      switch (this.action) {
         case 0:
            // A new WmsLayer is created on each click, so no layer object is shared between
            // separate adds.
            WmsLayer info = new WmsLayer();
            MapServiceCatalogDialog.showServiceDialog(this.catalog, callback, this.name, info, -1, R.id.dialog_addnewmapservice_addbutton);
            break;
         default:
            MapServiceCatalogDialog.showGroupDialog(this.catalog, this.callback, this.name, null, -1);
      }

   }
}
