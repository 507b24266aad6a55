package es.vellanor.ita.crtcyl.client.security.credentials;

import es.vellanor.ita.crtcyl.security.credentials.AbstractCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Basic credential resolver, get the user and password in a basic way from app.
 */
public class BasicCredentialResolver extends
        AbstractCredentialResolver {

    @Override
    public Credentials getCredentials() {       
        // Builds a new Credentials on every call, filled from the resolver's user and password
        // fields.
        Credentials cred = new Credentials();
        cred.username = user;
        cred.password = password;
        return cred;
    }   
}
