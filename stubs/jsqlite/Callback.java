/*
 * Stand-in for jsqlite.Callback of the SpatiaLite JNI binding (jsqlite). The project only passes
 * null as the callback of Database.exec, so no row member is called on it.
 */
package jsqlite;

public interface Callback {
}
