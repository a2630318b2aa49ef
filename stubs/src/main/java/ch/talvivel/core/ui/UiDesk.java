/* Stand-in for the host's desk: the display, its main window and its colours. */
package ch.talvivel.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class UiDesk {
	public static Display getDisplay(){
		return Display.getDefault();
	}
	
	/** The first visible window without a parent, or null. */
	public static Shell getTopShell(){
		for (Shell shell : getDisplay().getShells()) {
			if (shell.getParent() == null && shell.isVisible()) {
				return shell;
			}
		}
		return null;
	}
	
	public static void syncExec(Runnable runnable){
		getDisplay().syncExec(runnable);
	}
	
	public static Color getColor(String name){
		return getDisplay().getSystemColor("rot".equals(name) ? SWT.COLOR_RED : SWT.COLOR_BLACK);
	}
}
