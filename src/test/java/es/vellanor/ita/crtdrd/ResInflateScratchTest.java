package es.vellanor.ita.crtdrd;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Throwaway check (not kept): every layout and menu of src/main/res inflates.
@RunWith(RobolectricTestRunner.class)
public class ResInflateScratchTest {
    public static class ToolbarScreen extends androidx.appcompat.app.AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle b) {
            super.onCreate(b);
            setContentView(R.layout.activity_about);
            setSupportActionBar((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar));
        }
    }
    public static class ActivityHeaders extends android.preference.PreferenceActivity {
    }

    @Test
    public void inflateAll() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        Context holo = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog);
        Context compat = new ContextThemeWrapper(activity, R.style.AppTheme_Toolbar);
        List<String> failed = new ArrayList<>();
        File dir = new File("src/main/res/layout");
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        for (String file : names) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            Context[] contexts = name.equals("activity_about") || name.equals("activity_stats")
                    ? new Context[] {compat} : new Context[] {activity, holo};
            for (Context c : contexts) {
                try {
                    LayoutInflater.from(c).inflate(id, new FrameLayout(c), false);
                } catch (Throwable t) {
                    Throwable root = t;
                    while (root.getCause() != null) root = root.getCause();
                    failed.add(name + " [" + (c == holo ? "holo" : c == compat ? "compat" : "app") + "]: " + root);
                }
            }
        }
        for (String file : new File("src/main/res/menu").list()) {
            String name = file.replace(".xml", "");
            try {
                PopupMenu popup = new PopupMenu(activity, new FrameLayout(activity));
                popup.getMenuInflater().inflate(R.menu.class.getField(name).getInt(null), popup.getMenu());
                System.out.println("menu " + name + ": " + popup.getMenu().size() + " items");
            } catch (Throwable t) {
                failed.add("menu " + name + ": " + t);
            }
        }
        for (String x : new String[] {"general_settings_map_fragment", "general_settings_orientationscreen_fragment"}) {
            try {
                PreferenceManager.setDefaultValues(activity, R.xml.class.getField(x).getInt(null), true);
            } catch (Throwable t) {
                failed.add("xml " + x + ": " + t);
            }
        }
        // AppCompat screen with its own Toolbar as the action bar (About/Stats).
        try {
            org.robolectric.android.controller.ActivityController<ToolbarScreen> ctl = Robolectric.buildActivity(ToolbarScreen.class);
            ctl.get().setTheme(R.style.AppTheme_Toolbar);
            ctl.setup();
            System.out.println("toolbar screen title: " + ctl.get().getSupportActionBar());
        } catch (Throwable t) {
            failed.add("toolbar screen: " + t);
        }
        try {
            ActivityHeaders h = Robolectric.buildActivity(ActivityHeaders.class).get();
            java.util.List<android.preference.PreferenceActivity.Header> list = new ArrayList<>();
            h.loadHeadersFromResource(R.xml.general_settings_headers, list);
            for (android.preference.PreferenceActivity.Header x : list) System.out.println("header " + x.fragment);
        } catch (Throwable t) {
            failed.add("headers: " + t);
        }
        System.out.println("defaults: " + PreferenceManager.getDefaultSharedPreferences(activity).getAll());
        System.out.println("INFLATE FAILURES (" + failed.size() + "):");
        for (String f : failed) System.out.println("  " + f);
    }
}
