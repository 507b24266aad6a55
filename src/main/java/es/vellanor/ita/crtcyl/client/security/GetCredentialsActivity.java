/*
 * Obtains login credentials for the configured resolver and hands them back to the caller as an
 * activity result. onCreate picks the path from the type of the resolver held by the
 * SecurityManager singleton: a username/password form, a Google account path that may first wait
 * for a runtime permission request or an account chooser, or direct retrieval from the resolver.
 * Each successful path ends in returnCredentials, which stores the username and finishes with
 * RESULT_OK. The denial paths finish with RESULT_CANCELED.
 */
package es.vellanor.ita.crtcyl.client.security;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vividsolutions.jts.util.MixedHelpers;

import db.spatial.meta.OctantUtil;

import es.vellanor.ita.crtcyl.client.security.credentials.GoogleAccountCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.UserPassCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.CredentialProvider;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtdrd.R;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que muestra  un dialogo para introducir las credenciales. 
 *
 */
public class GetCredentialsActivity extends Activity {

    protected static final Log LOGGER = LogFactory.getLog(GetCredentialsActivity.class);

    /**
     * Preference key for the last username, written to both the app-named preferences and the
     * default preferences.
     */
    public static String CREDENTIAL_NAME = "credential_name_preference";

    private final Activity activity = this;
    /**
     * Set in onCreate; the Google path casts it, so it must be a GoogleAccountCredentialResolver
     * whenever checkAccessGoogleAccountCredentials runs.
     */
    private CredentialProvider credentialResolver;

    public static void deliverCredentials(GetCredentialsActivity gca, Credentials credentials) {
        gca.returnCredentials(credentials);
    }

    /**
     * Returns true only when the accounts permission is held and a saved account name exists,
     * after giving the resolver this activity as context. Otherwise it starts the permission
     * request or the account chooser and returns false, and the caller must stop and wait for
     * onRequestPermissionsResult or onActivityResult.
     */
    private boolean checkAccessGoogleAccountCredentials() {
        // Verificacion de permisos en versiones android superiores a la 5.1
        int permCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS)
                : PackageManager.PERMISSION_GRANTED;

        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.GET_ACCOUNTS },
                    GET_ACCOUNTS_PERMISSION_REQUEST);
        } else {
            if (MixedHelpers.getSavedAccountName(this) != null) {
                ((GoogleAccountCredentialResolver) credentialResolver).setCtx(this);
                return true;
            } else {
                MixedHelpers.chooseAccount(this, null);
            }
        }

        return false;
    }

    /**
     * Writes the same username to both stores, so getSavedUser finds it whichever store it reads
     * first.
     */
    private void saveUser(Credentials credentials) {
        getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putString(CREDENTIAL_NAME, credentials.username).apply();
        SharedPreferences prefs = OctantUtil.getDefaultPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(CREDENTIAL_NAME, credentials.username);
        edit.apply();
    }

    public static final int GET_ACCOUNTS_PERMISSION_REQUEST = 133152114;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resultado de la seleccion de cuenta de Google
        if (requestCode == 4000477) {
            // Any result other than RESULT_OK, such as the user dismissing the chooser, ends the
            // activity as cancelled.
            if (resultCode == RESULT_OK) {
                // email address ot string key used to get auth token.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // These credentials carry only the chosen account name as the username; no
                // password is set.
                Credentials c = new Credentials();
                c.username = accountName;
                returnCredentials(c);
            } else {
                returnPermissionDenied();
            }
        }
    }

    private boolean canAccessAccountGoogle() {
        boolean canAccess = false;
        final Context context = activity;

        AccountManager am = AccountManager.get(context);

        if (am != null) {
            Account[] accounts = am.getAccountsByType("com.google");
            canAccess = accounts.length >= 1 ? true : false;
        }

        return canAccess;
    }

    /**
     * Replaces the activity content with the form and prefills the username from getSavedUser,
     * which may be null and leave the field empty.
     */
    private void createUserPassDialog() {
        final Credentials credentials = new Credentials();
        setContentView(R.layout.dialog_userpass);
        this.setFinishOnTouchOutside(false);
        final EditText usernameText = (EditText) findViewById(R.id.userpassdialog_user);
        usernameText.setText(getSavedUser());
        usernameText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Selecting all lets a typed name replace the prefilled one; returning false lets
                // the field still handle the touch itself.
                usernameText.selectAll();
                return false;
            }
        });
        final EditText passwordText = (EditText) findViewById(R.id.userpassdialog_pass);
        Button button = (Button) findViewById(R.id.userpassdialog_aceptar);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is copied as typed, with no check for empty values, into the single
                // Credentials object created for this form.
                credentials.username = usernameText.getText().toString();
                credentials.password = passwordText.getText().toString();
                deliverCredentials(GetCredentialsActivity.this, credentials);
            }
        });
    }

    /**
     * Reads the app-named preferences first and falls back to the default preferences; it returns
     * null when neither holds the key.
     */
    private String getSavedUser() {
        SharedPreferences settings = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        String usr = null;
        if (settings.contains(CREDENTIAL_NAME)) {
            usr = settings.getString(CREDENTIAL_NAME, null);
        }

        if (usr == null) {
            SharedPreferences prefs = OctantUtil.getDefaultPreferences(this);

            usr = prefs.getString(CREDENTIAL_NAME, null);
        }
        return usr;
    }

    /**
     * The username is saved and the result set before finish, so the caller receives the intent
     * carrying the credentials.
     */
    private void returnCredentials(Credentials credentials) {
        saveUser(credentials);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("credentials", credentials);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void returnPermissionDenied() {
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Left empty so the back key cannot close the activity without a result; the form also ignores
     * touches outside it.
     */
    @Override
    public void onBackPressed() {
        // do null
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        credentialResolver = SecurityManager.getInstance().getCredentialResolver();

        // Any resolver that is neither form-based nor Google-based supplies its credentials
        // directly.
        if (credentialResolver instanceof UserPassCredentialResolver) {
            createUserPassDialog();
        } else if (credentialResolver instanceof GoogleAccountCredentialResolver) {
            if (!checkAccessGoogleAccountCredentials()) {
                return;
            }
            returnCredentials(credentialResolver.getCredentials());

        } else {
            returnCredentials(credentialResolver.getCredentials());

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        // An empty grantResults array, which Android returns for a cancelled request, counts as
        // denied. After a grant the check runs again and may still open the account chooser, in
        // which case no result is set here.
        case GET_ACCOUNTS_PERMISSION_REQUEST: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted. Continue the action or workflow
                // in the app.
                if (checkAccessGoogleAccountCredentials()) {
                    returnCredentials(credentialResolver.getCredentials());
                }
            } else {
                // Permission denied. . . Exit.
                returnPermissionDenied();
            }
            return;
        }
        }
    }

}
