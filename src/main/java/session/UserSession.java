package session;

/**
 * Sesión de usuario que devuelve un servicio de seguridad (AccessController) al conectar.
 */
public class UserSession {

}
