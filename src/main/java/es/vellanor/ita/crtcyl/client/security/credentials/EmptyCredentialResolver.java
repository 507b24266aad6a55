/*
 * Resolves no credentials: getCredentials returns null on every call.
 */
package es.vellanor.ita.crtcyl.client.security.credentials;

import es.vellanor.ita.crtcyl.security.credentials.AbstractCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Credential resolver that provides no credentials.
 */
public class EmptyCredentialResolver extends AbstractCredentialResolver {

    @Override
    public Credentials getCredentials() {
        // It returns null, not an empty Credentials, so callers must check for null.
        return null;
    }

}
