/*
 * Supplies a Credentials object, holding a username and a password, on request.
 */
package es.vellanor.ita.crtcyl.security.credentials;

public interface CredentialProvider {

	public abstract Credentials getCredentials();

}
