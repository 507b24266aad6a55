package es.vellanor.ita.crtcyl.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.MessageDigest;

import es.vellanor.ita.crtdrd.DefaultMapActivity;
import es.vellanor.ita.crtdrd.MapScreen;
import es.vellanor.ita.crtdrd.R;

/**
 * The login on start with the project's security XML: user and password asked in
 * GetCredentialsActivity, checked by TableAuthenticationProvider against a user table.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private File appFolder;

    @Before
    public void setUp() throws Exception {
        appFolder = MapScreen.prepareStorage();
        MapScreen.write(new File(appFolder, "config/crtdrdSecurity.PRO.xml"),
                "<securityManager>"
                + "<authenticationProvider class=\"TableAuthenticationProvider\"><retriesLimit>3</retriesLimit>"
                + "<table><bdName>users.sqlite</bdName><tableName>usuarios</tableName>"
                + "<idFieldName>login</idFieldName><passFieldName>clave</passFieldName>"
                + "<fields>*</fields><encryptionMode>ITACYL</encryptionMode></table>"
                + "</authenticationProvider>"
                + "<credentialResolver class=\"UserPassCredentialResolver\"/>"
                + "</securityManager>");
        // ITACYL: SHA-256 applied twice, the first 20 hex digits.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        StringBuilder hash = new StringBuilder();
        for (byte b : sha.digest(sha.digest("s3cret".getBytes()))) {
            hash.append(String.format("%02X", b));
        }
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

        logIn(map, "ana", "wrong");
        assertNull("refused", SecurityManager.getInstance().getSecurityContext());

        logIn(map, "ana", "s3cret");
        assertNotNull("accepted", SecurityManager.getInstance().getSecurityContext());
        assertEquals("ana", SecurityManager.getInstance().getSecurityContext().state.getId());
    }

    /** Answers the login screen the map asks for with the user and password typed in. */
    private static void logIn(DefaultMapActivity map, String user, String password) {
        Intent login = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(GetCredentialsActivity.class.getName(), login.getComponent().getClassName());
        GetCredentialsActivity screen = Robolectric.buildActivity(GetCredentialsActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.userpassdialog_user)).setText(user);
        ((EditText) screen.findViewById(R.id.userpassdialog_pass)).setText(password);
        screen.findViewById(R.id.userpassdialog_aceptar).performClick();
        shadowOf(map).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
