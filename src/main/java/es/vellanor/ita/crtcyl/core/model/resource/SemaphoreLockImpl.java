/*
 * Tracks one holder as a locked flag plus the holder's hash code, with synchronized methods.
 * Acquiring never waits and overwrites any current holder. Only a requester whose hashCode equals
 * the last acquirer's clears the flag. Null requesters are ignored by both calls.
 */
package es.vellanor.ita.crtcyl.core.model.resource;

public class SemaphoreLockImpl implements ResourceLock {

	private int acquirer = 0;
	private long acquirerTime = 0;
	private boolean locked = false;

	@Override
	synchronized public void doAcquire(Object newRequester) {
		if (newRequester != null) {
			acquirer = newRequester.hashCode();
			acquirerTime = System.currentTimeMillis();
			locked = true;
		}
	}

	@Override
	synchronized public void doRelease(Object requester) {
		if (requester != null) {
			int hashCodeRequester = requester.hashCode();
			if (acquirer == hashCodeRequester) {
				locked = false;
			}
		}
	}

	@Override
	synchronized public boolean isLocked() {
		return locked;
	}

}
