package app.geo.tree;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.k4_2;

import menu.MenuCallback;
import menu.MenuModel;

public final class PanelMenuPresenterCallback implements k4_2, MenuCallback {
    public final ToolbarActionBar owner;

    public PanelMenuPresenterCallback(ToolbarActionBar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemSelected(MenuModel subMenu, MenuItem item) {
        // Item selection is never handled here.
        return false;
    }

    @Override
    public final void onMenuModeChange(MenuModel menu) {
        ToolbarActionBar self = owner;
        ActionMenuView amv = self.toolbarWrapper.toolbar.menuView;
        final boolean overflowMenuShowing;
        if (amv != null) {
            final androidx.appcompat.widget.m_2 presenter = amv.v;
            overflowMenuShowing = presenter != null && presenter.g();
        } else {
            overflowMenuShowing = false;
        }

        // windowCallback must be non-null here: it is used without a check.
        final Window.Callback cb = self.windowCallback;
        final boolean somethingWasDone = overflowMenuShowing;
        final boolean testFor105 = somethingWasDone;

        // When the presenter of amv reports true, the panel is closed; otherwise onPreparePanel
        // decides whether onMenuOpened follows.
        boolean callCallback = testFor105;
        if (callCallback) {
            cb.onPanelClosed(108, menu);
        } else if (cb.onPreparePanel(0, null, menu)) {
            cb.onMenuOpened(108, menu);
        }
    }
}
