package app.listeners;

import android.content.Intent;
import android.preference.Preference;

import es.vellanor.ita.crtdrd.GeneralSettingsActivity;

/**
 * Click on the repository folder preference: asks the system for a folder (document tree). The
 * chosen tree comes back to the fragment's onActivityResult under request 531379390, which keeps
 * the permission and stores the folder.
 */
public final class RepoFolderClickListener implements Preference.OnPreferenceClickListener {

    public final GeneralSettingsActivity.OrientationPrefsFragment fragment;

    public RepoFolderClickListener(GeneralSettingsActivity.OrientationPrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        fragment.startActivityForResult(intent, 531379390);
        return true;
    }
}
