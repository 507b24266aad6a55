package es.vellanor.ita.crtcyl.client.security.credentials;

import es.vellanor.ita.crtcyl.security.credentials.AbstractCredentialResolver;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Credential resolver with a retries limit; it provides no credentials.
 */
public class UserPassCredentialResolver extends AbstractCredentialResolver {

    /** Retries limit. **/
    private int retriesLimit;

    @Override
    public Credentials getCredentials() {
        // Always returns null. The retries limit is kept for callers to read but is not used here.
        return null;
    }

    /**
     * Gets the retries limit.
     * 
     * @return the retries limit
     */
    public int getRetriesLimit() {
        return retriesLimit;
    }

    /**
     * Sets the retries limit.
     * 
     * @param retriesLimit
     *            the new retries limit
     */
    public void setRetriesLimit(int retriesLimit) {
        // There is no range check, so zero or negative values are stored as given.
        this.retriesLimit = retriesLimit;
    }

}
