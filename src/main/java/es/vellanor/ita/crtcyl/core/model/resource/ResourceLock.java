/*
 * Lock contract: acquire and release receive the requester, and isLocked reports the current
 * state.
 */
package es.vellanor.ita.crtcyl.core.model.resource;

public interface ResourceLock {
	public void doAcquire(Object requester);
	public void doRelease(Object requester);
	boolean isLocked();
}
