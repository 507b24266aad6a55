package app.geo.tree;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the screens that draw their own Toolbar (About, Stats): the toolbar from the layout
 * becomes the activity's action bar. Their theme must not supply a window action bar.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
