/*
 * Menu builder callback for a ToolbarActionBar. It leaves item selection to others and relays menu
 * mode changes to the toolbar's window callback as a panel close or menu open event, depending on
 * whether the overflow menu is showing.
 */
package app.geo.tree;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;

public final class PanelMenuPresenterCallback implements MenuBuilder.Callback {
    public final ToolbarActionBar owner;

    public PanelMenuPresenterCallback(ToolbarActionBar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder subMenu, MenuItem item) {
        // Returning false marks the item as not handled here.
        return false;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        ToolbarActionBar self = owner;
        final boolean overflowMenuShowing = self.toolbarWrapper.isOverflowMenuShowing();

        final Window.Callback cb = self.windowCallback;

        // When the toolbar's overflow menu shows, the panel is closed; otherwise onPreparePanel
        // decides whether onMenuOpened follows.
        if (overflowMenuShowing) {
            cb.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        } else if (cb.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            cb.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        }
    }
}
