package app.geo.tree;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;

/**
 * Action bar drawn by a Toolbar, as the menu callbacks LocationMenuCallback and
 * PanelMenuPresenterCallback use it: the toolbar behind its DecorToolbar wrapper and the window
 * callback that hears of panels opening and closing.
 */
public final class ToolbarActionBar {
    public DecorToolbar toolbarWrapper;
    public Window.Callback windowCallback;
}
