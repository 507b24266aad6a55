package app.geo.tree;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * Action bar drawn by a Toolbar, as LocationMenuCallback's menu callbacks use it: the toolbar
 * behind its DecorToolbar wrapper and the window callback that hears of panels opening and
 * closing.
 */
public final class ToolbarActionBar {
    public final DecorToolbar toolbarWrapper;
    public final Window.Callback windowCallback;

    public ToolbarActionBar(Toolbar toolbar, Window.Callback windowCallback) {
        this.toolbarWrapper = new ToolbarWidgetWrapper(toolbar, false);
        this.windowCallback = windowCallback;
    }
}
