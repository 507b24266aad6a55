package app.geo.tree;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the screens that draw their own Toolbar (About, Stats): the toolbar from the layout
 * becomes the activity's action bar. Their theme must not supply a window action bar.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    public void setupToolbar(Toolbar toolbar) {
        // A toolbar that has a title when it becomes the action bar keeps the one it is given
        // later: the activity's label, handed on again after onCreate, doesn't replace it.
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
    }
}
