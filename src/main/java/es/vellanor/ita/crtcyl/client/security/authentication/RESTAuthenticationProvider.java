/*
 * Package-private provider whose doAutenthicate accepts any credentials by returning true without
 * inspecting them.
 */
package es.vellanor.ita.crtcyl.client.security.authentication;

import app.result.AuthProvider;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

class RESTAuthenticationProvider implements AuthProvider {

	private String endPoint;

	public RESTAuthenticationProvider() {
	}

	public boolean doAutenthicate(Credentials credentials) {
		return true;
	}

}
