/* Stand-in for the host's adapter from a Result to an Eclipse status. */
package ch.talvivel.core.data.util;

import ch.rgw.tools.Result;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ResultAdapter {
	public static IStatus getResultAsStatus(Result<?> result){
		int severity = new int[] {
			IStatus.OK, IStatus.WARNING, IStatus.ERROR
		}[result.getSeverity().ordinal()];
		return new Status(severity, "ch.talvivel.core", result.getCode(), result.getText(), null);
	}
}
