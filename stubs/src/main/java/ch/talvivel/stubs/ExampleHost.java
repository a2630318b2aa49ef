/*
 * Example host, standing in for the host program: creates the importer page and the preference
 * page from the class names in plugin.xml, runs an import on a button and prints the store.
 */
package ch.talvivel.stubs;

import ch.rgw.tools.ExHandler;
import ch.talvivel.core.ui.util.ImporterPage;
import ch.talvivel.data.Fall;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Query;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class ExampleHost {
	public static void main(String[] args) throws Exception{
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(ExampleHost.class.getResourceAsStream("/plugin.xml")).getDocumentElement();
		ImporterPage importer = (ImporterPage) Class.forName(className(plugin, "importer"))
			.getDeclaredConstructor().newInstance();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText(importer.getTitle());
		shell.setLayout(new GridLayout());
		importer.createPage(shell);
		Button read = new Button(shell, SWT.PUSH);
		read.setText("Einlesen");
		read.addListener(SWT.Selection, e -> {
			importer.collect();
			try {
				System.out.println(importer.doImport(new NullProgressMonitor()));
			} catch (Exception ex) {
				ExHandler.handle(ex);
			}
			new Query<>(Kontakt.class).execute().forEach(System.out::println);
			new Query<>(Fall.class).execute().forEach(System.out::println);
		});
		Button prefs = new Button(shell, SWT.PUSH);
		prefs.setText("Einstellungen");
		prefs.addListener(SWT.Selection, e -> {
			PreferenceManager manager = new PreferenceManager();
			manager.addToRoot(new PreferenceNode("covercard", "Covercard", null,
				className(plugin, "page")));
			new PreferenceDialog(shell, manager).open();
		});
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	private static String className(Element plugin, String tag){
		return ((Element) plugin.getElementsByTagName(tag).item(0)).getAttribute("class");
	}
}
