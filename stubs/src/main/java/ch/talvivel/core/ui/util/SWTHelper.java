/* Stand-in for the host's SWT helpers; the dialogs work from any thread. */
package ch.talvivel.core.ui.util;

import ch.talvivel.core.ui.UiDesk;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class SWTHelper {
	public static GridData getFillGridData(int horizontalSpan, boolean fillHorizontal,
		int verticalSpan, boolean fillVertical){
		GridData gd = new GridData(fillHorizontal ? SWT.FILL : SWT.BEGINNING,
			fillVertical ? SWT.FILL : SWT.BEGINNING, fillHorizontal, fillVertical);
		gd.horizontalSpan = horizontalSpan;
		gd.verticalSpan = verticalSpan;
		return gd;
	}
	
	public static boolean askYesNo(String title, String message){
		return open(MessageDialog.QUESTION, title, message);
	}
	
	public static void showError(String title, String message){
		open(MessageDialog.ERROR, title, message);
	}
	
	public static void showInfo(String title, String message){
		open(MessageDialog.INFORMATION, title, message);
	}
	
	private static boolean open(int kind, String title, String message){
		boolean[] ret = new boolean[1];
		UiDesk.syncExec(
			() -> ret[0] = MessageDialog.open(kind, UiDesk.getTopShell(), title, message, SWT.NONE));
		return ret[0];
	}
}
