/*
 * Menu presenter callback that forwards a toolbar's menu close and submenu open to its window
 * callback. The owner field is untyped. The Context constructor stores a LocationManager and sets
 * enabled when fine or coarse location permission is granted. The BottomSheetBehavior constructor
 * stores both values given. Only the ToolbarActionBar constructor gives an owner that the callback
 * methods can cast without ClassCastException.
 */
package app.geo.tree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class LocationMenuCallback implements MenuPresenter.Callback {
    public static LocationMenuCallback instance;

    public final Object owner;

    /**
     * In onCloseMenu this flag is the re-entrancy guard, so an instance built with enabled true
     * ignores every close.
     */
    public boolean enabled;

    public LocationMenuCallback(Context context) {
        owner = (LocationManager) context.getSystemService("location");
        enabled =
                ContextCompat.checkSelfPermission(
                    context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                    context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public LocationMenuCallback(BottomSheetBehavior owner,boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    public LocationMenuCallback(ToolbarActionBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean fromMenu) {
        if (this.enabled) {
            // Already closing; ignore re-entrant calls.
            return;
        }
        // The flag is set before the popups are dismissed and the window callback is told, and
        // cleared afterwards, so nested close calls return early.
        this.enabled = true;
        ToolbarActionBar followup = (ToolbarActionBar) this.owner;
        // Hides the overflow menu and any open submenu popup of the toolbar.
        followup.toolbarWrapper.dismissPopupMenus();
        followup.windowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        this.enabled = false;
    }

    @Override
    public final boolean onOpenSubMenu(MenuBuilder menu) {
        ((ToolbarActionBar) this.owner).windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        // Always reports the submenu as handled after notifying the window callback.
        return true;
    }
}
