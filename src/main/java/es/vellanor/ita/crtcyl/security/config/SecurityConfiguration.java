/*
 * Holds three security collaborators as plain get/set pairs: an authentication provider, a
 * credential provider and a user attribute resolver. None of them is created here, so each getter
 * returns null until its setter has run.
 */
package es.vellanor.ita.crtcyl.security.config;

import es.vellanor.ita.crtcyl.security.credentials.CredentialProvider;

import app.result.AuthProvider;
import app.result.UserAttResolver;

public class SecurityConfiguration {
	
	private AuthProvider authProvider;
	
	/**
	 * The field is named credentialResolver although its type is CredentialProvider. Its getter
	 * and setter use the same name.
	 */
	private CredentialProvider credentialResolver;
	
	private UserAttResolver userAttResolver;
	
	
	
	/**
	 * @return the authProvider
	 */
	public AuthProvider getAuthProvider() {
		return authProvider;
	}



	/**
	 * @return the userAttResolver
	 */
	public UserAttResolver getUserAttResolver() {
		return userAttResolver;
	}



	/**
	 * @param authProvider the authProvider to set
	 */
	public void setAuthProvider(AuthProvider authProvider) {
		this.authProvider = authProvider;
	}



	/**
	 * @param userAttResolver the userAttResolver to set
	 */
	public void setUserAttResolver(UserAttResolver userAttResolver) {
		this.userAttResolver = userAttResolver;
	}



	public CredentialProvider getCredentialResolver() {
		return credentialResolver;
	}



	public void setCredentialResolver(CredentialProvider credentialResolver) {
		this.credentialResolver = credentialResolver;
	}

}
