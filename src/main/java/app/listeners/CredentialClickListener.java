package app.listeners;

import android.preference.Preference;

import com.vividsolutions.jts.util.MixedHelpers;

import es.vellanor.ita.crtdrd.GeneralSettingsActivity;

/**
 * Click on the credential preference (Google account resolver): opens the account chooser over the
 * settings screen. The chosen account comes back to GeneralSettingsActivity.onActivityResult, which
 * starts the security context with it.
 */
public final class CredentialClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MixedHelpers.chooseAccount(GeneralSettingsActivity.instance, null);
        return true;
    }
}
