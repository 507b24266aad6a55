/*
 * Checked exception for synchronization failures. Its four constructors pass the message and cause
 * straight to Exception.
 */
package es.vellanor.ita.crtcyl.sync.exception;

public class SyncException extends Exception {

    /** serialVersionUID. */
    private static final long serialVersionUID = -5439478760039986353L;

    public SyncException() {
        super();
    }

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }

}
