package es.vellanor.ita.crtcyl.client.security.authentication;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Permite siempre la autenticación, sin ningún control en cuanto al login 
 */
public class UserPassAuthenticationProvider extends AbstractAuthenticationProvider {

	@Override
	public boolean doAutenthicate(Credentials credentials) {
		return true;
	}

}
