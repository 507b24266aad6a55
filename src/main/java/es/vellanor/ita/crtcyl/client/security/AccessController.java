package es.vellanor.ita.crtcyl.client.security;

import java.util.Map;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import session.UserSession;

public interface AccessController {
	/**
	 * Conecta con el servicio devolviendo el token necesario para volver a
	 * requerir contenido
	 * 
	 * @param cred
	 *            credenciales para acceder al servicio
	 * @return UserSession con el token y las ditintas info de la sesión de
	 *         usuario.
	 */
	UserSession connect(Credentials cred);

	/**
	 * El servicio necesita inicializar parametros.
	 * @param config
	 */
	void init(Map config);
	
	/**
	 * Indica si las credenciales son correctas para este servicio
	 * @param cred
	 * @return true si las credenciales son correctas, false en cualquier otro caso
	 */
	boolean isValid(Credentials cred);
	
	
	/**
	 * Actualiza el credential asociado al usuario conectado remotamente, incluyendo el token de sesion
	 * @param credentials
	 * @return
	 */
	UserSession refresh(final Credentials credentials);
	
	/**
	 * Renueva el credential que tiene este token para poder seguir manejando el mismo
	 * @param token
	 */
	void renove(Credentials token);
	
	
	/**
	 * Indica si el controlador da soporte para ciertos credenciales
	 * @param credentials posibles credenciales
	 * @return indica si son correctos o no
	 */
	boolean supports(Credentials credentials);

}
