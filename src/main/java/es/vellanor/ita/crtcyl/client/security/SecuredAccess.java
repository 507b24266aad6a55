/*
 * Declares one operation that passes a Credentials object to an implementer.
 */
package es.vellanor.ita.crtcyl.client.security;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;

public interface SecuredAccess {
	
	public void setSecurityID(Credentials userCredential);

    
    
    
}
