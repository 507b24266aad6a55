/*
 * Drives the login that the map screen asks for at start. The project's security XML names a
 * user-table provider and a credential resolver; each test answers the GetCredentialsActivity
 * screen that the map launches, forwards that screen's result to the map and checks the security
 * context that SecurityManager then holds. With the user and password resolver the credentials are
 * typed in; with the account resolver the screen requests the accounts permission if it is not yet
 * granted and opens an account chooser, answered through chooseAccount. The last test changes the
 * account in the settings, sees the map start the import screen, and logs in again with the saved
 * account.
 */
package es.vellanor.ita.crtcyl.client.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.GeneralSettingsActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.ProjectImportActivity;
import es.vellanor.ita.crtdrd.R;

/**
 * The login on start with the project's security XML: user and password asked in
 * GetCredentialsActivity, checked by TableAuthenticationProvider against a user table, or a
 * Google account of the device, chosen on the first login or in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private File appFolder;

    @Before
    public void setUp() throws Exception {
        // Storage must exist before the security file and the users database are written into it.
        appFolder = MapScreen.prepareStorage();
        writeSecurity("UserPassCredentialResolver");
        // ITACYL: SHA-256 applied twice, the first 20 hex digits.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        StringBuilder hash = new StringBuilder();
        for (byte b : sha.digest(sha.digest("s3cret".getBytes()))) {
            // %02X writes each byte as two upper-case hex digits, so the 32-byte digest becomes 64
            // characters before it is cut.
            hash.append(String.format("%02X", b));
        }
        // The table and column names here are the ones that writeSecurity gives the provider.
        MapScreen.spatialite(new File(appFolder, "data/users.sqlite"),
                "CREATE TABLE usuarios (login TEXT, clave TEXT)",
                "INSERT INTO usuarios VALUES ('ana', '" + hash.substring(0, 20) + "')");
    }

    @After
    public void tearDown() {
        MapScreen.reset();
    }

    @Test
    public void wrongPasswordIsRefusedAndAskedAgainRightOneAccepted() throws Exception {
        DefaultMapActivity map = MapScreen.start();

        // After the refusal the map has to start a new login screen, which the second logIn picks
        // up.
        logIn(map, "ana", "wrong");
        assertNull("refused", SecurityManager.getInstance().getSecurityContext());

        logIn(map, "ana", "s3cret");
        assertNotNull("accepted", SecurityManager.getInstance().getSecurityContext());
        assertEquals("ana", SecurityManager.getInstance().getSecurityContext().state.getId());
    }

    @Test
    public void googleAccountChosenOnTheFirstLoginOnceTheAccountsMayBeRead() throws Exception {
        // Overwrites the security file written in setUp so this run uses the account resolver.
        writeSecurity("GoogleAccountCredentialResolver");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@gmail.com", "com.google"));
        DefaultMapActivity map = MapScreen.start();
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        GetCredentialsActivity screen = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();

        // Lacking the permission, the login screen requests GET_ACCOUNTS first; the permission is
        // granted and the result is delivered before the chooser is looked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // No account saved yet: the chooser asks for one.
        chooseAccount(screen, "ana@gmail.com");
        // The map only learns of the login once the login screen's result code and intent are
        // handed back to it.
        shadowOf(map).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // The table provider lets a Google account through without a password.
        assertNotNull("accepted", SecurityManager.getInstance().getSecurityContext());
        assertEquals("ana@gmail.com", SecurityManager.getInstance().getSecurityContext().state.getId());
    }

    @Test
    public void accountChosenInTheSettingsLogsInWhenTheMapIsRelaunched() throws Exception {
        writeSecurity("GoogleAccountCredentialResolver");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@gmail.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("bea@gmail.com", "com.google"));
        // The permission is granted up front, so the login screen opens the chooser with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        DefaultMapActivity map = MapScreen.start();
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        GetCredentialsActivity screen = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();
        chooseAccount(screen, "ana@gmail.com");
        shadowOf(map).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        shadowOf(map).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings;
        // Opening the settings may start other activities as well; the loop skips them until it
        // reaches the one with the settings request code.
        do {
            settings = shadowOf(map).getNextStartedActivityForResult();
        } while (settings.requestCode != 537713658);
        // The settings screen is built from the map's own intent, with the orientation preferences
        // fragment forced to show, so its list holds the account preference.
        GeneralSettingsActivity settingsScreen = Robolectric.buildActivity(GeneralSettingsActivity.class,
                new Intent(settings.intent).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        GeneralSettingsActivity.OrientationPrefsFragment.class.getName())).setup().get();
        ListView list = GeneralSettingsActivity.orientationFragment.getView().findViewById(android.R.id.list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            // Clicking the preference keyed by the credential name opens the account chooser on
            // the settings screen, which is then answered with the second account.
            if (item instanceof Preference && GetCredentialsActivity.CREDENTIAL_NAME.equals(((Preference) item).getKey())) {
                list.performItemClick(null, position, position);
            }
        }
        chooseAccount(settingsScreen, "bea@gmail.com");
        // Even with a cancelled settings result, the map starts the import screen, which the test
        // takes as the app relaunching.
        shadowOf(map).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("the map relaunches the app", ProjectImportActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // A fresh map screen asks for login again; the account picked in the settings is used with
        // no chooser, so the result is read straight away.
        map = MapScreen.start();
        login = shadowOf(map).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();
        shadowOf(map).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals("bea@gmail.com", SecurityManager.getInstance().getSecurityContext().state.getId());
    }

    /** Answers the account chooser that the screen opened with the account. */
    private static void chooseAccount(Activity screen, String account) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The chooser is recognised by its request code before it is answered.
        assertEquals(4000477, chooser.requestCode);
        // RESULT_OK carrying KEY_ACCOUNT_NAME is the answer the screen reads as the chosen
        // account.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** The project's security XML: the user table provider and the credential resolver. */
    private void writeSecurity(String credentialResolver) throws IOException {
        // The provider looks up users.sqlite and matches the login and clave columns in ITACYL
        // mode, the scheme that setUp reproduces for the stored hash.
        MapScreen.write(new File(appFolder, "config/crtdrdSecurity.PRO.xml"),
                "<securityManager>"
                + "<authenticationProvider class=\"TableAuthenticationProvider\"><retriesLimit>3</retriesLimit>"
                + "<table><bdName>users.sqlite</bdName><tableName>usuarios</tableName>"
                + "<idFieldName>login</idFieldName><passFieldName>clave</passFieldName>"
                + "<fields>*</fields><encryptionMode>ITACYL</encryptionMode></table>"
                + "</authenticationProvider>"
                + "<credentialResolver class=\"" + credentialResolver + "\"/>"
                + "</securityManager>");
    }

    /** Answers the login screen the map asks for with the user and password typed in. */
    private static void logIn(DefaultMapActivity map, String user, String password) {
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        // Fails early if the map launched something other than the login screen.
        assertEquals(GetCredentialsActivity.class.getName(), login.getComponent().getClassName());
        GetCredentialsActivity screen = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.userpassdialog_user)).setText(user);
        ((EditText) screen.findViewById(R.id.userpassdialog_pass)).setText(password);
        // Pressing accept sets the screen's result, which is then forwarded to the map.
        screen.findViewById(R.id.userpassdialog_aceptar).performClick();
        shadowOf(map).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
