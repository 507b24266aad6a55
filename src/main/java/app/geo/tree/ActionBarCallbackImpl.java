/*
 * Bridges a DefinitionQueryButtonListener owner to inset, menu-presenter and action-bar callbacks.
 * The owner supplies the status guard, window callback, panels and action bar, and this class only
 * routes calls to them. The mode field picks one of two menu behaviours. Mode 4 forwards open and
 * close straight to the owner's window callback and close check, and every other mode works
 * through the root menu and the owner's panel table. The three methods that read owner.actionBar
 * call owner.initActionBar() first, and each returns false or does nothing while that field is
 * null.
 */
package app.geo.tree;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.f2_2;
import androidx.appcompat.widget.t1_2;

import app.util.PointUtils;

import compat.InsetsCompat;
import compat.OnApplyInsetsListener;
import compat.ViewTagStore;

import es.vellanor.ita.crtdrd.R;

import menu.MenuModel;
import menu.MenuPresenterCallback;

import db.spatial.meta.ResourceCompat;

public final class ActionBarCallbackImpl
        implements OnApplyInsetsListener, f2_2, t1_2, ActionBarDelegate, MenuPresenterCallback {

    /**
     * Selects the menu behaviour. The value 4 gives the direct path in onOpenSubMenu and
     * onCloseMenu, and any other value gives the panel-based path.
     */
    public final int mode;

    public final DefinitionQueryButtonListener owner;

    public ActionBarCallbackImpl(DefinitionQueryButtonListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final InsetsCompat onApplyInsets(
            final View v, InsetsCompat insets) {
        int top = insets.getTop();
        int top2 = owner.updateStatusGuard(insets, null);
        // Only the top inset can change. If the owner's status guard returns a different top, a
        // copy with that top and the original left, right and bottom is dispatched. For example, a
        // top of 63 and a returned 0 yield insets (left, 0, right, bottom).
        if (top != top2) {
            insets = insets.replace(insets.getLeft(), top2, insets.getRight(), insets.getBottom());
        }
        return ViewTagStore.dispatchInsets(v, insets);
    }

    @Override
    public final boolean onOpenSubMenu(final MenuModel menu) {
        // Both branches return true, so the caller always treats the submenu open as handled.
        switch (mode) {
            case 4: {
                final Window.Callback cb = owner.getWindowCallback();
                if (cb != null) {
                    cb.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                }
                return true;
            }
            default:
                // Submenus are skipped here. Only a root menu, with an action bar present, reaches
                // the window callback, and not once the owner is destroyed.
                if (menu == menu.getRootMenu() && owner.hasActionBar) {
                    final Window.Callback cb = owner.getWindowCallback();
                    if (cb != null && ! owner.destroyed) {
                        cb.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
                    }
                }
                return true;
        }
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean fromMenuBar) {
        switch (mode) {
            case 4:
                owner.checkCloseActionMenu(menu);
                return;
            default: {
                // A submenu is resolved to its root because panels are matched by the root menu
                // they hold.
                final MenuModel parentMenu = menu.getRootMenu();
                final boolean isSub = parentMenu != menu;
                final boolean isSubMenu = isSub;

                MenuModel currentMenu = isSubMenu ? parentMenu : menu;

                // Find the panel that owns the menu being closed
                PanelState panel = null;
                final PanelState[] panels = owner.panels;
                final int count = panels != null ? panels.length : 0;
                // Linear search for the first non-null panel whose menu is that root. With no
                // panels array, count is 0 and nothing is closed.
                for (int i = 0; i < count; i++) {
                    final PanelState candidate = panels[i];
                    if (candidate != null && candidate.menu == currentMenu) {
                        panel = candidate;
                        break;
                    }
                }

                if (panel != null) {
                    // Closing a submenu first reports the panel closed with the submenu's root. It
                    // then closes the panel with the true flag, whatever fromMenuBar was.
                    if (isSubMenu) {
                        owner.callOnPanelClosed(panel.featureId, panel, parentMenu);
                        owner.closePanel(panel, true);
                    } else {
                        owner.closePanel(panel, fromMenuBar);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final boolean isNavigationVisible() {
        // initActionBar runs first so that actionBar is populated before it is read. A null action
        // bar gives false; otherwise the display-options bit with value 4 decides.
        owner.initActionBar();
        final PointUtils pu = owner.actionBar;
        return pu != null && 0 != (pu.getDisplayOptions() & 4);
    }

    @Override
    public final void setActionBarUpIndicator(
            final DrawerArrowDrawable upDrawable, final int contentDescRes) {
        owner.initActionBar();
        final PointUtils pu = owner.actionBar;
        if (pu != null) {
            pu.setHomeAsUpIndicator(upDrawable);
            pu.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public final Drawable getThemeUpIndicator() {
        Context context = getActionBarThemedContext();
        int[] attrs = { R.attr.homeAsUpIndicator };
        TypedArray a = context.obtainStyledAttributes(null, attrs);
        int resourceId;
        // A non-zero resource id is loaded through ResourceCompat against the themed context.
        // Otherwise the array's own getDrawable is used, which gives null when the theme sets no
        // value.
        Drawable result = a.hasValue(0) && (resourceId = a.getResourceId(0, 0)) != 0
                ? ResourceCompat.getDrawable(context, resourceId)
                : a.getDrawable(0);
        // The TypedArray is recycled only after both reads, because it must not be read again once
        // recycled; the drawable is already resolved at this point.
        a.recycle();
        return result;
    }

    @Override
    public final void setActionBarDescription(final int i) {
        owner.initActionBar();
        final PointUtils pu = owner.actionBar;
        if (pu != null) {
            pu.setHomeActionContentDescription(i);
        }
    }

    @Override
    public final Context getActionBarThemedContext() {
        // getThemeUpIndicator resolves its attribute through this context, so the owner's theme
        // decides the up indicator.
        Context context = owner.getThemedContext();
        return context;
    }
}
