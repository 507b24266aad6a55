package es.vellanor.ita.crtcyl.security.credentials;

/**
 * Base de los resolvedores de credenciales: guarda el usuario y la contraseña configurados.
 */
public abstract class AbstractCredentialResolver implements CredentialProvider {

	protected String user;

	protected String password;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
