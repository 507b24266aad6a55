/*
 * Checked exception wrapping a cause under one fixed Spanish message.
 */
package app.sync;

public final class SyncCreationException extends Exception {

    public SyncCreationException(Throwable e) {
        super("Error al intentar crear una nueva sincronizaci\u00f3n en el servidor", e);
    }
}
