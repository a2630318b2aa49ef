/* Stand-in for the host's lock helper: runs the handler while the lock is held. */
package ch.talvivel.core.ui.locks;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.core.model.IPersistentObject;

public class AcquireLockBlockingUi {
	public static void aquireAndRun(IPersistentObject o, ILockHandler handler){
		if (CoreHub.getLocalLockService().acquireLock(o).isOk()) {
			try {
				handler.lockAcquired();
			} finally {
				CoreHub.getLocalLockService().releaseLock(o);
			}
		} else {
			handler.lockFailed();
		}
	}
}
