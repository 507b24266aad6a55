package es.vellanor.ita.crtcyl.client.security.impl;

import es.vellanor.ita.crtcyl.client.security.AccessController;

import java.util.Map;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import session.UserSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base access controller that obtains the user session from a security service.
 */
public abstract class WSSecurityService implements AccessController {

    /** The Constant LOGGER. */
    protected static final Log LOGGER = LogFactory.getLog(WSSecurityService.class);

    /** NOT implementing deprecated authenticate.
     *
     * @param credentials the credentials
     * @return always null
     */
    @Override
    public final UserSession connect(Credentials credentials) {
        // The session from getUserSession is discarded and connect always returns null. Callers
        // that need the session must call getUserSession directly.
        getUserSession(credentials);
        return null;
    }

    /**
     * connect is final and delegates here, so subclasses supply session retrieval only through
     * this method.
     */
    public abstract UserSession getUserSession(Credentials credentials);



    /**
     * Currently no needed to validate.
     *
     * @param credentials the credentials
     * @return false
     */
    @Override
    public boolean isValid(Credentials credentials) {
        return false;
    }

    /**
     * Unsupported.
     *
     * @param credentials the credentials
     * @return null
     */
    @Override
    public UserSession refresh(Credentials credentials) {
        return null;
    }

    /**
     * renove, logout, unimplemented.
     *
     * @param credentials the credentials
     */
    @Override
    public void renove(Credentials credentials) {
    }

    /**
     * Supports, not implemented.
     *
     * @param credentials the credentials
     * @return false
     */
    @Override
    public boolean supports(Credentials credentials) {
        return false;
    }

    /**
     * Does nothing.
     */
    @Override
    public void init(Map parameters) {

    }
}
