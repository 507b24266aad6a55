/*
 * Holds the security setup as a lazily created singleton and drives login. init must run first: it
 * stores the context, loads a configuration unless one was given with setConfig, fills in defaults
 * for any missing component, and opens GetCredentialsActivity. initSecurityContext then
 * authenticates the credentials and builds the security context from the resolved user attributes.
 * When the attribute condition fails, it shows a dialog whose dismissal closes the map activity
 * and exits the process.
 */
package es.vellanor.ita.crtcyl.client.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.geom.LoggerHolder;
import app.listeners.MapActivity;
import app.result.ImportHolder;
import app.result.ImportState;

import es.vellanor.ita.crtcyl.client.security.attributes.AbstractUserAttResolver;
import es.vellanor.ita.crtcyl.client.security.attributes.BasicUserAttResolver;
import es.vellanor.ita.crtcyl.client.security.authentication.AbstractAuthenticationProvider;
import es.vellanor.ita.crtcyl.client.security.authentication.NoOPAuthenticationProvider;
import es.vellanor.ita.crtcyl.client.security.credentials.BasicCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.EmptyCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.GoogleAccountCredentialResolver;
import es.vellanor.ita.crtcyl.client.security.credentials.UserPassCredentialResolver;
import es.vellanor.ita.crtcyl.security.config.SecurityConfiguration;
import es.vellanor.ita.crtcyl.security.credentials.CredentialProvider;
import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtdrd.R;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class SecurityManager {

	private ImportHolder securityContext;
	private SecurityConfiguration config;

	private AbstractAuthenticationProvider authProvider;
	private AbstractUserAttResolver userAttResolver;
	private CredentialProvider credentialResolver;
	/**
	 * Set only through setAccountPermissionDenied, and cleared whenever a security context is
	 * built.
	 */
	private boolean accountPermissionDenied = false;
	private Context ctx;

	private static SecurityManager instance;
	
	public ImportHolder getSecurityContext() {
		return securityContext;
	}

	public void initSecurityContext ( Credentials credentials){
		// Needs init to have set authProvider, userAttResolver and ctx. The context is also built
		// when the package name contains "debug", whatever the provider answers.
		if (authProvider.doAutenthicate(credentials)  || ctx.getPackageName().contains("debug") ){
			ImportState state = userAttResolver.resolve(credentials);
			securityContext = new ImportHolder();
			securityContext.state = state;
			
			setAccountPermissionAccept();
			
			// A failed condition leaves the new context in place. Dismissing the message, by its
			// button or in any other way, ends the process.
			if (!userAttResolver.evaluateCondition()){
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Log log = LoggerHolder.log;
						MapActivity.instance.finish();
						System.exit(0);
					}
				};

				String label = "Security";
				String text = "El usuario no cumple la condición " + userAttResolver.getCondition();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx)
						.setMessage(text);

				if (!StringUtils.isEmpty(label)) {
					dialogBuilder.setTitle(label);
				}
				dialogBuilder.setPositiveButton(R.string.accept, listener);
				dialogBuilder.setOnDismissListener(dismissListener);
				AlertDialog dialogo = dialogBuilder.create();

				dialogo.show();
			

			}
		}else if (credentialResolver instanceof UserPassCredentialResolver){
			// Failed authentication reopens the form only for the username/password resolver;
			// other resolvers end here with no context.
			getCredentials();
		}
	}
	private SecurityManager() {
		
	}
	
	public static SecurityManager getInstance() {
		if (instance == null) {
			instance = new SecurityManager();
		}
		return instance;
	}
	
	
	/**
	 * con este metodo se indica que se ha concedido al usuario el permiso para
	 * account manager.
	 */
	private void setAccountPermissionAccept() {
		accountPermissionDenied = false;
	}
	
	/**
	 * Antes de hacer cualquier operación el usuario debe estar autenticado, este metodo indica si la autenticacion se ha completado 
	 * @return
	 */
	public boolean authenticationPassed(){
		// Decided by resolver type alone: Google and empty resolvers report true without looking
		// at securityContext, and every other resolver reports false.
		return credentialResolver instanceof GoogleAccountCredentialResolver || credentialResolver instanceof EmptyCredentialResolver;
	}

	public CredentialProvider getCredentialResolver() {
		return credentialResolver;
	}

	/**
	 * Abre la activity del dialogo para login sobre la activitu principal
	 */
	public void getCredentials() {
		// ctx must be a MapActivity, because the launch goes through a cast to it.
		Intent i = new Intent(ctx, GetCredentialsActivity.class);

		((MapActivity) ctx).startActivityForResult(i, 318545142); 
	}
	
	public void init(Context ctx){
		this.ctx = ctx;
		
		// A configuration set with setConfig is kept and not re-read; a null from
		// readConfiguration falls through to initDefaultSecurityConfig.
		if (config== null) {
			config = SecurityUtils.readConfiguration();
		}

		if (config != null) {
			
			credentialResolver = config.getCredentialResolver();
			// Each component the configuration leaves null gets the default
			// initDefaultSecurityConfig uses. The casts require configured objects of the abstract
			// types.
			if (credentialResolver == null) {
				credentialResolver = new BasicCredentialResolver();
				((BasicCredentialResolver)credentialResolver).setUser("defaultUser");
				((BasicCredentialResolver)credentialResolver).setPassword("password");
			}
			authProvider = (AbstractAuthenticationProvider) config.getAuthProvider();
			if (authProvider == null) {
				authProvider = new NoOPAuthenticationProvider();
			}
			
			userAttResolver = (AbstractUserAttResolver) config.getUserAttResolver();
			if (userAttResolver == null) {
				userAttResolver = new BasicUserAttResolver();
			}
		} else {
			
			initDefaultSecurityConfig();
		}
			
		authProvider.setCtx(ctx);
		userAttResolver.setCtx(ctx);
		getCredentials();
		
		
	}
	
	/**
	 * Installs a basic resolver with a fixed user name and password, a basic attribute resolver
	 * and a no-op provider.
	 */
	public void initDefaultSecurityConfig(){
		//all by default
		credentialResolver = new BasicCredentialResolver();
		((BasicCredentialResolver)credentialResolver).setUser("defaultUser");
		((BasicCredentialResolver)credentialResolver).setPassword("password");
		userAttResolver = new BasicUserAttResolver();
		authProvider = new NoOPAuthenticationProvider();
	}

	public boolean isAccountPermissionDenied() {
		return accountPermissionDenied;
	}

	public void setAccountPermissionDenied() {
		this.accountPermissionDenied = true;
	}

	

	public void setConfig(SecurityConfiguration config) {
		this.config = config;
	}
	
	
}
