/*
 * Shows the configuration popup for an entry in the service catalog list. Kind 0 treats the
 * clicked row as a service group and inflates the group menu. Any other kind treats it as a layer
 * child and inflates the item menu. Menu item clicks go to a GroupMenuClickListener or a
 * ChildMenuClickListener, which receives the same catalog, adapter callback, positions and entry
 * id.
 */
package app.dialog;

import android.view.View;
import android.widget.PopupMenu;

import es.vellanor.ita.crtdrd.R;

public final class CatalogPopupListener implements GroupListener {
   public final CatalogExpandableAdapter callback;
   public final String entryId;
   public final MapServiceCatalogDialog catalog;
   public final int kind;

   public CatalogPopupListener(int kind, CatalogExpandableAdapter callback, MapServiceCatalogDialog catalog, String serviceId) {
      this.kind = kind;
      this.catalog = catalog;
      this.callback = callback;
      this.entryId = serviceId;
   }

   @Override
   public void showPopupMenu(View clicked, int groupPosition, int childPosition) {
      MapServiceCatalogDialog target = this.catalog;

      switch (this.kind) {
         case 0: {
            // Show configuration menu for a given service (group)
            PopupMenu popup = new PopupMenu(target.activity, clicked);
            popup.inflate(R.menu.catalog_group_menu);
            popup.setOnMenuItemClickListener(new GroupMenuClickListener(groupPosition, this.callback, target, this.entryId));
            popup.show();
            break;
         }
         default: {
            // Show configuration menu for a given layer (child)
            PopupMenu itemPopup = new PopupMenu(target.activity, clicked);
            itemPopup.inflate(R.menu.catalog_item_menu);
            itemPopup.setOnMenuItemClickListener(new ChildMenuClickListener(target, this.callback, groupPosition, childPosition, this.entryId));
            itemPopup.show();
         }
      }

   }
}
