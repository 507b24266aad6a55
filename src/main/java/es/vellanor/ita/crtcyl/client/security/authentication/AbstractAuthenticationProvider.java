/*
 * Base for authentication providers: it holds an Android Context and leaves the credential check
 * to doAutenthicate.
 */
package es.vellanor.ita.crtcyl.client.security.authentication;

import android.content.Context;

import app.result.AuthProvider;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

public abstract class AbstractAuthenticationProvider implements AuthProvider {

	Context ctx;
	

	public abstract boolean doAutenthicate(Credentials credentials);

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
