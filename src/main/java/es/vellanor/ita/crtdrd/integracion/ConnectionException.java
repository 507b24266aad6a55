/*
 * Checked exception carrying only a message string.
 */
package es.vellanor.ita.crtdrd.integracion;

public class ConnectionException extends Exception {
    public ConnectionException(String msg) {
        super(msg);
    }
}
