/*
 * Header-based settings screen with two fragments: map preferences, and orientation preferences
 * that hold a repository folder and an account credential. Each fragment registers as a
 * shared-preference listener in onCreate and unregisters in onDestroy. Whenever a value changes,
 * the fragment rewrites that preference's summary to show the current value. The folder picker
 * result comes back to the orientation fragment, which keeps a persistable grant for the tree URI
 * and saves it. The account result for request 4000477 comes back to the activity, which starts
 * the security context, stores the account name in two preference files, and updates the
 * credential summary through the static orientationFragment.
 */
package es.vellanor.ita.crtdrd;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.security.GetCredentialsActivity;
import es.vellanor.ita.crtcyl.client.security.SecurityManager;
import es.vellanor.ita.crtcyl.client.security.credentials.GoogleAccountCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.result.ImportHolder;

import app.listeners.AppConstants;
import app.listeners.CredentialClickListener;
import app.listeners.MapActivity;
import app.listeners.RepoFolderClickListener;

import org.apache.commons.lang.StringUtils;

public class GeneralSettingsActivity extends PreferenceActivity {

    /**
     * Set in onCreate. onDestroy clears it only while it still refers to that same activity, so a
     * newer activity's reference is not wiped.
     */
    public static GeneralSettingsActivity instance;

    /**
     * Assigned in OrientationPrefsFragment.onCreate and read by onActivityResult. Nothing here
     * clears it, so it refers to the most recently created orientation fragment.
     */
    public static OrientationPrefsFragment orientationFragment;

    public static class MapPrefsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.general_settings_map_fragment);
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            // This loop walks every stored key, not only the keys on this screen. findPreference
            // returns null for the others, and updateSummary ignores null because a null reference
            // fails both instanceof checks.
            Map<String, ?> all = getPreferenceManager().getSharedPreferences().getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Preference pref = findPreference(entry.getKey());
                updateSummary(pref);
            }
        }

        @Override
        public final void onDestroy() {
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            Preference pref = findPreference(key);
            String projectedsrid = "map_projectedsrid_preference";

            // A value listed in AppConstants.blockedSrids is replaced by 25830 and the user is
            // warned. When no value is stored, the default SRID is used as text. Writing the
            // replacement triggers this listener again for the same key.
            if (key.equalsIgnoreCase(projectedsrid)) {
                String valor = sharedPreferences.getString(key,""+AppConstants.defaultSrid);

                if (AppConstants.blockedSrids.contains(valor)) {
                    sharedPreferences.edit().putString(key, "25830").apply();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_projectedsrid_notallowed), Toast.LENGTH_LONG).show();
                }
            }

            updateSummary(pref);
        }

        /**
         * A list preference shows the label of its selected entry, which is null when nothing is
         * selected. A text preference shows its text, but empty text leaves the old summary in
         * place. Any other type, including null, is left untouched.
         */
        public static void updateSummary(Preference pref) {
            CharSequence value = "";
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                value = listPref.getEntry();
            } else if (pref instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) pref;
                if (StringUtils.isNotEmpty(editTextPref.getText())) {
                    value = editTextPref.getText();
                } else {
                    return;
                }
            } else {
                return;
            }

            pref.setSummary(value);
        }
    }


    public static class OrientationPrefsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        public static final int ZERO_VALUE = 0;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
                    // The fragment is published before anything else so that the activity's
                    // credential result can reach it.
                    orientationFragment = this;

            addPreferencesFromResource(R.xml.general_settings_orientationscreen_fragment);
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            Preference orientaPref = findPreference("repofolder_preference");


            // Clicks are handled by RepoFolderClickListener, which is given this fragment. The
            // picked folder comes back through this fragment's onActivityResult.
            orientaPref.setOnPreferenceClickListener(new RepoFolderClickListener(this));
            updateRepoFolderSummary(orientaPref);

            Preference orientaCreds = findPreference(
                    GetCredentialsActivity.CREDENTIAL_NAME);
            SecurityManager instance1 = SecurityManager.getInstance();
            // The credential entry is kept only when the active resolver is
            // GoogleAccountCredentialResolver. Otherwise it is removed from the
            // "orientation_settings" group. When kept, its summary is the security context's state
            // id, or null when there is no context.
            if (!(instance1.
                    getCredentialResolver() instanceof GoogleAccountCredentialResolver)) {
                PreferenceGroup oCat = (PreferenceGroup) findPreference(
                        "orientation_settings");
                oCat.removePreference(orientaCreds);
            }
            else {
                orientaCreds.setOnPreferenceClickListener(new CredentialClickListener());
                ImportHolder securityContext = SecurityManager.getInstance().getSecurityContext();
                String listStr=null;
                if (securityContext != null)  {
                    listStr=securityContext.state.getId();
                }
                orientaCreds.setSummary(listStr);
            }

                // Unlike MapPrefsFragment, this loop needs the null guard because this fragment's
                // updateSummary reads pref.getKey() before anything else.
                Map<String, ?> all = getPreferenceManager().getSharedPreferences().getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Preference pref = findPreference(entry.getKey());
                if (pref != null) updateSummary(pref);
            }
        }

        @Override
        public final void onDestroy() {
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        /**
         * The stored value is a URI string. FileUtils2 turns it into a path for display, using
         * MapActivity.instance as the context, so that activity must exist. With no stored folder
         * the summary stays as it is.
         */
        public final void updateRepoFolderSummary(Preference orientaPref) {
            String folder = getPreferenceScreen().getSharedPreferences()
                    .getString("repofolder_preference", null);
            if (StringUtils.isNotEmpty(folder)) {
                String path = FileUtils2.getPathFromUri(MapActivity.instance, Uri.parse(folder));
                orientaPref.setSummary(path);
            }

        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent extras) {
            super.onActivityResult(requestCode, resultCode, extras);

            // Handles only a successful result for request 531379390. Objects.requireNonNull
            // throws when the result intent is null. The persisted read/write grant keeps folder
            // access after restarts. Saving the URI string then fires onSharedPreferenceChanged,
            // which refreshes the folder summary.
            if (requestCode == 531379390 && resultCode == Activity.RESULT_OK) {
                Uri uri = Objects.requireNonNull(extras).getData();
                ContentResolver resolver = MapActivity.instance.getContentResolver();
                resolver.takePersistableUriPermission(
                        extras.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getPreferenceScreen().getSharedPreferences()
                        .edit()
                        .putString("repofolder_preference", uri.toString())
                        .apply();
            }
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            Preference pref = findPreference(key);
            // Keys of other screens share these preferences but have no preference here
            if (pref != null) updateSummary(pref);
        }

        /**
         * The folder key shows a path and the credential key shows the security context's state
         * id, or null. Every other key is handled the same way as in
         * MapPrefsFragment.updateSummary.
         */
        public final void updateSummary(Preference pref) {
            if (pref.getKey().equals("repofolder_preference")) {
                updateRepoFolderSummary(pref);
            } else if (pref.getKey().equals(GetCredentialsActivity.CREDENTIAL_NAME)) {
                SecurityManager instance2 = SecurityManager.getInstance();
                ImportHolder securityContext = instance2.getSecurityContext();
                String listStr2=null;
                if (securityContext != null ) {
                    listStr2=securityContext.state.getId();
                }
                pref.setSummary(listStr2);
            } else {
                CharSequence value = "";
                if (pref instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) pref;
                    value = listPref.getEntry();
                } else if (pref instanceof EditTextPreference) {
                    EditTextPreference editTextPref = (EditTextPreference) pref;
                    if (StringUtils.isNotEmpty(editTextPref.getText())) {
                        value = editTextPref.getText();
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                pref.setSummary(value);
            }
        }

    }

    @Override
    public final void onBuildHeaders(List<Header> target) {
        // The headers come from XML. Each one may open only a fragment accepted by
        // isValidFragment.
        loadHeadersFromResource(R.xml.general_settings_headers, target);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected final void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Only the two inner fragments can be loaded by class name. Any other name from a header or an
     * intent is refused.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final boolean isValidFragment(String fragmentName) {
        return MapPrefsFragment.class.getName().equals(fragmentName)
                || OrientationPrefsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow finishes with RESULT_OK and an empty intent, the same as the Back key
        // does in onKeyDown. Other menu items return false so default handling can run.
        boolean isSelected = false;

        if (menuItem.getItemId() == android.R.id.home) {

            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
            isSelected = true;
        }

        return isSelected;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result2 = new Intent();
            setResult(RESULT_OK, result2);
            finish();

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 4000477 starts the security context with the returned
        // account name. The name is stored in the default preferences and also in the preferences
        // file named after AppConstants.currentProject. The direct summary update needs the
        // orientation fragment to have been created, because orientationFragment is only set
        // there.
        if (requestCode == 4000477 && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Credentials credentials = new Credentials();
            credentials.username = accountName;
            SecurityManager instance1 = SecurityManager.getInstance();
            instance1.initSecurityContext(credentials);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    GeneralSettingsActivity.this);
            sharedPreferences.edit().putString(
                    GetCredentialsActivity.CREDENTIAL_NAME, accountName)
                    .apply();
            SharedPreferences sp = getSharedPreferences(
                    AppConstants.currentProject,
                    Context.MODE_PRIVATE);
            sp.edit().putString(
                    GetCredentialsActivity.CREDENTIAL_NAME,
                    accountName)
                    .apply();

            orientationFragment.findPreference(
                    GetCredentialsActivity.CREDENTIAL_NAME)
                    .setSummary(credentials.username);
        }
    }
}
