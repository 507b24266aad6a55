/*
 * Action-bar operations a drawer toggle needs: reading whether navigation is shown, setting the up
 * indicator and its description, and resolving the theme's indicator and themed context.
 */
package app.geo.tree;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public interface ActionBarDelegate {
    boolean isNavigationVisible();

    void setActionBarUpIndicator(
            DrawerArrowDrawable upDrawable, int i);

    Drawable getThemeUpIndicator();

    void setActionBarDescription(
            int i);

    Context getActionBarThemedContext();
}
