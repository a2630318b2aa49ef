/*
 * Gives each test class one service, display and parent shell, started once and shared. It also
 * has helpers that build cards and run imports the way a user would, plus an answering loop.
 * whileAnswering schedules a timer on the UI thread. While the action blocks in a modal dialog's
 * event loop, the timer finds the topmost open dialog, records its texts in shown and presses the
 * chosen button. Tests then read shown or titles, and clear shown between steps within one test,
 * since it keeps growing until then.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.Organisation;
import ch.talvivel.stubs.CovercardService;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the card service's replacement on a free loopback port, set as the proxy port the way the
 * preference page stores it, and answers the modal dialogs as a user would. Each test class runs
 * in a JVM of its own, so the host's store starts empty.
 */
abstract class DialogTestBase {
	/** The answers that create the patient and the insurer of a new card. */
	static final Map<String, Object> NEW_PATIENT =
		Map.of("Existierenden Patienten wählen", 1, "Krankenkasse auswählen", 1);
	/**
	 * The card service replacement, stopped after all tests of the class.
	 */
	static HttpServer service;
	static Display display;
	/**
	 * The test's own open shell, which parents the importer page and the dialogs and is never
	 * answered.
	 */
	static Shell shell;
	/** Each dialog answered: its title, then its texts, a red one marked with "!". */
	final List<String> shown = new ArrayList<>();
	
	@BeforeAll
	static void start() throws Exception{
		service = CovercardService.start(Path.of("stubs/cards.txt"), 0);
		// Every request reads its port from this local setting, so tests can point it elsewhere
		// and back.
		CoreHub.localCfg.set(PreferencePage.ASAS_PORT,
			Integer.toString(service.getAddress().getPort()));
		display = Display.getDefault();
		shell = new Shell(display);
		shell.open();
	}
	
	@AfterAll
	static void stop(){
		service.stop(0);
	}
	
	/** The titles of the dialogs answered, in order. */
	List<String> titles(){
		// Each entry of shown begins with the dialog title up to the first line break.
		return shown.stream().map(s -> s.split("\n")[0]).toList();
	}
	
	/** A card read before, from its fields. */
	static Covercard card(String... keysAndValues){
		HashMap<String, String> fields = new HashMap<>();
		// Arguments come as key, value pairs; an odd count throws at keysAndValues[i + 1].
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Covercard(fields);
	}
	
	/** The billing method, recipient and garant for that insurer. */
	static void assertBilling(String expected, Organisation insurer){
		BillingInformation info = BillingInformation.of(insurer);
		assertEquals(expected, info.getMethod() + " " + info.getRecipient() + " " + info.getGarant());
	}
	
	/** Types the number into the importer page as a user would, then collects and imports it. */
	IStatus importCard(String typed, Map<String, Object> answers) throws Exception{
		CovercardImporter importer = new CovercardImporter();
		importer.createPage(shell);
		importer.tNr.setText(typed);
		// collect must run after the text is set, because doImport works on the number collected
		// and not on the text field.
		importer.collect();
		return whileAnswering(answers, () -> importer.doImport(null));
	}
	
	/**
	 * Answers each dialog that opens meanwhile by its title: an Integer presses that button (0: OK
	 * or Yes, 1: Cancel or No), a String chooses that entry of the list and presses OK; a title
	 * not given is answered with 0.
	 */
	<T> T whileAnswering(Map<String, Object> answers, Callable<T> action) throws Exception{
		// The import runs on the UI thread, so answers can only come from a timer. A modal dialog
		// spins its own event loop, which runs this timer while action.call() is still blocked.
		Runnable answer = new Runnable() {
			@Override
			public void run(){
				for (Shell dialog : display.getShells()) {
					// Takes a visible dialog with no visible child shell, so a nested message is
					// answered before the dialog that opened it.
					if (dialog != shell && dialog.isVisible()
						&& Arrays.stream(dialog.getShells()).noneMatch(Shell::isVisible)) {
						shown.add(press(dialog, answers.getOrDefault(dialog.getText(), 0)));
						// Only one dialog is answered per tick; the one it may open next is seen
						// 50 ms later.
						break;
					}
				}
				// Rescheduling keeps polling for as long as the action runs.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, answer);
		try {
			return action.call();
		} finally {
			// A negative delay cancels the pending timer, so no later dialog of another call is
			// answered with these answers.
			display.timerExec(-1, answer);
		}
	}
	
	/** Chooses the entry or presses the button, and gives the title and texts of the dialog. */
	static String press(Shell dialog, Object choice){
		StringBuilder sb = new StringBuilder(dialog.getText());
		// read walks the whole dialog, collecting its texts and returning the button to press.
		// Pressing is done by sending it a Selection event.
		read(dialog, sb, choice).notifyListeners(SWT.Selection, new Event());
		return sb.toString();
	}
	
	private static Button read(Control control, StringBuilder sb, Object choice){
		Button ret = null;
		if (control instanceof Label) {
			Label label = (Label) control;
			// A label counts as changed only when its foreground is exactly the system red, and it
			// is then prefixed with "!".
			boolean red = label.getForeground().equals(display.getSystemColor(SWT.COLOR_RED));
			sb.append("\n" + (red ? "!" : "") + label.getText());
		} else if (control instanceof Table) {
			TableItem[] items = ((Table) control).getItems();
			for (int i = 0; i < items.length; i++) {
				sb.append("\n" + items[i].getText());
				// The row whose text equals the chosen String is selected before OK is pressed.
				if (items[i].getText().equals(choice)) {
					((Table) control).setSelection(i);
				}
			}
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = read(child, sb, choice);
				// Keeps the last matching button found, so a later match in the tree wins over an
				// earlier one.
				ret = button == null ? ret : button;
			}
		} else if (Integer.valueOf(choice instanceof Integer ? (Integer) choice : 0)
			.equals(control.getData())) {
			ret = (Button) control;
		}
		return ret;
	}
}
