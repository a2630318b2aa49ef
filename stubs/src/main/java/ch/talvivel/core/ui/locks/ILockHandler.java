/* Stand-in for the host's lock handler. */
package ch.talvivel.core.ui.locks;

public interface ILockHandler {
	void lockAcquired();
	
	void lockFailed();
}
