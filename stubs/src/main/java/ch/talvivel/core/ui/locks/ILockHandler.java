package ch.talvivel.core.ui.locks;

/* Stand-in for the host's lock handler. */
public interface ILockHandler {
	void lockAcquired();
	
	void lockFailed();
}
