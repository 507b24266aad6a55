/*
 * Subclasses WSSecurityService and adds its own public static endpoint field; its getUserSession
 * override returns null for any credentials.
 */
package es.vellanor.ita.crtcyl.client.security;

import es.vellanor.ita.crtcyl.client.security.impl.WSSecurityService;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import session.UserSession;

public class FRMDRDSecurityService extends WSSecurityService {
    
    public static String URL_ENDPOINT;

    @Override
    public UserSession getUserSession(Credentials cred) {

        return null;
    }

}
