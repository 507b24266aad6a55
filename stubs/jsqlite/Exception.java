/*
 * Stand-in for jsqlite.Exception of the SpatiaLite JNI binding (jsqlite), which is not served for
 * this build. The project's code calls the binding without handlers and catches this type where
 * nothing declares it, so it is unchecked here. It carries the SQLite error of the call that failed.
 */
package jsqlite;

public class Exception extends RuntimeException {

    public Exception(String message) {
        super(message);
    }

    public Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
