package app.listeners;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import es.vellanor.ita.frmdrd.DefaultAlphaActivity;

/**
 * Drawer toggle of the action bar's home button. Action 0 serves the map screen and action 1 the
 * tables screen: when the drawer opens or closes the options menu is rebuilt, and the tables
 * screen also shows the current table again in its title once the drawer closes.
 */
public final class MapDrawerListener extends ActionBarDrawerToggle {

    public final Activity owner;
    public final int action;

    public MapDrawerListener(Activity owner, Activity activity, DrawerLayout drawerLayout, int action) {
        super(activity, drawerLayout, 0, 0);
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.invalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (action == 1) {
            ((DefaultAlphaActivity) owner).updateTitle();
        }
        owner.invalidateOptionsMenu();
    }
}
