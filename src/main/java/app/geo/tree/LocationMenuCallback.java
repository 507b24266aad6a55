package app.geo.tree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import content.ServiceRegistry;

import menu.MenuModel;
import menu.MenuPopup;
import menu.MenuPresenterCallback;

/**
 * Only the ToolbarActionBar constructor makes the menu callbacks usable, since both cast owner to
 * ToolbarActionBar.
 */
public final class LocationMenuCallback implements MenuPresenterCallback {
    public static LocationMenuCallback instance;

    public final Object owner;

    public boolean enabled;

    public LocationMenuCallback(Context context) {
        owner = (LocationManager) context.getSystemService("location");
        // Enabled when either fine or coarse location permission is granted.
        enabled =
                ServiceRegistry.checkPermission(
                    context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ServiceRegistry.checkPermission(
                    context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public LocationMenuCallback(BottomSheetBehavior owner,boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    public LocationMenuCallback(ToolbarActionBar owner) {
        // enabled starts false, so the first close proceeds.
        this.owner = owner;
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean fromMenu) {
        if (this.enabled) {
            // Already closing; ignore re-entrant calls.
            return;
        }
        // enabled acts as a re-entry guard while the popup is dismissed and the panel reported
        // closed.
        this.enabled = true;
        ToolbarActionBar followup = (ToolbarActionBar) this.owner;
        ActionMenuView amv = followup.toolbarWrapper.toolbar.menuView;
        if (amv != null) {
            final androidx.appcompat.widget.m_2 am = amv.v;
            if (am != null) {
                am.d();
                final MenuPopup popup = am.v;
                if (popup != null && popup.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        followup.windowCallback.onPanelClosed(108, menu);
        // If a step above throws, enabled stays true and later closes return early.
        this.enabled = false;
    }

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        ((ToolbarActionBar) this.owner).windowCallback.onMenuOpened(108, menu);
        return true;
    }
}
