/*
 * Builds credentials whose username comes from an account lookup given an Android Context; only
 * the username is filled.
 */
package es.vellanor.ita.crtcyl.client.security.credentials;

import android.content.Context;

import es.vellanor.ita.crtcyl.security.credentials.AbstractCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Credential resolver that takes the user from the Google account of the device.
 */
public class GoogleAccountCredentialResolver extends AbstractCredentialResolver {

    /**
     * This is set through setCtx. getCredentials passes it to the lookup, so set it before the
     * first call.
     */
    private Context ctx;

    @Override
    public Credentials getCredentials() {
        Credentials cred = new Credentials();
        cred.username = com.vividsolutions.jts.util.MixedHelpers.getSavedAccountName(ctx);
        return cred;
    }
    
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

}
