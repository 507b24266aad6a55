/*
 * A ResourceLock that does nothing: acquire and release are ignored, and isLocked always answers
 * false.
 */
package es.vellanor.ita.crtcyl.core.model.resource;

public class NoLockImpl implements ResourceLock {

	@Override
	public void doAcquire(Object requester) {
		// nothing here
	}

	@Override
	public void doRelease(Object requester) {
		// nothing here
	}

	@Override
	public boolean isLocked() {
		return false;
	}

}
