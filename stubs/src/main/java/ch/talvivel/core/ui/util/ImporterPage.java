/* Stand-in for the host's importer page: the host shows createPage, then calls collect and doImport. */
package ch.talvivel.core.ui.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public abstract class ImporterPage {
	public abstract Composite createPage(Composite parent);
	
	public void collect(){}
	
	public abstract String getTitle();
	
	public abstract String getDescription();
	
	public abstract IStatus doImport(IProgressMonitor monitor) throws Exception;
}
