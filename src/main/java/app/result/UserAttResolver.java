package app.result;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;

/**
 * Resuelve el usuario y sus atributos a partir de las credenciales.
 */
public interface UserAttResolver {

	ImportState resolve(Credentials user);

}
