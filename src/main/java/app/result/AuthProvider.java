package app.result;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Proveedor de autenticación: decide si las credenciales son válidas.
 */
public interface AuthProvider {

	boolean doAutenthicate(Credentials credentials);

}
