package es.vellanor.ita.crtcyl.client.security;

import session.Credentials;

public interface SecuredAccess {
	
	public void setSecurityID(Credentials userCredential);

    
    
    
}
