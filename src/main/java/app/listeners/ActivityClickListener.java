package app.listeners;

import android.preference.PreferenceManager;
import android.view.View;

import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.AboutActivity;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.integracion.SyncManager;

/**
 * Click handler of the about screen. The code given with the activity picks the action:
 * <ul>
 * <li>0: toolbar back, closes the screen.</li>
 * <li>1: updates button of the developer panel: runs the map's configuration update check.</li>
 * <li>2: shows the project's layer file in the about dialog.</li>
 * <li>3: version text, switches the developer mode on or off and shows or hides its panel.</li>
 * <li>4, 5, 6: Google notice, contact e-mail, privacy policy: no action (see below).</li>
 * </ul>
 * What the Google notice, the e-mail and the privacy texts open is not known from the code (no
 * address or URL is given anywhere), so they do nothing.
 */
public final class ActivityClickListener implements View.OnClickListener {

    public final AboutActivity activity;
    public final int action;

    public ActivityClickListener(AboutActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1: {
                SyncManager syncManager = MapActivity.instance.syncManager;
                if (syncManager.getConfig() != null) {
                    syncManager.checkConfiguration(syncManager.getConfig().getSyncResources());
                }
                return;
            }
            case 2: {
                String xml = FileUtils2.readFileToString(
                        FileUtils2.buildFilePath(AppConstants.layersFile, "config"));
                activity.aboutDialogBuilder.setMessage(xml);
                activity.aboutDialogBuilder.show();
                return;
            }
            case 3: {
                boolean developerMode = !PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("developer_mode", AppConstants.developerModeDefault);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean("developer_mode", developerMode).apply();
                activity.findViewById(R.id.about_developer_mode_panel)
                        .setVisibility(developerMode ? View.VISIBLE : View.GONE);
                return;
            }
            default:
                return;
        }
    }
}
