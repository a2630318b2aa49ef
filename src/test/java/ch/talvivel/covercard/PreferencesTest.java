/*
 * Drives the preference page through a non-blocking PreferenceDialog. The first test checks that
 * the proxy address and port typed there are saved to the local settings and used by the next card
 * request. The second test checks that each billing combo writes the global setting at once. It
 * also checks that the toolbar adds exception insurers without duplicates and removes the selected
 * one. Exception insurers follow the exception settings, and all others follow the standard ones.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.Organisation;
import ch.talvivel.data.Patient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

class PreferencesTest extends DialogTestBase {
	
	@Test
	void proxySettingsAreUsedByTheNextRequest() throws Exception{
		// Keeps the service's real port so it can be typed back in through the page.
		String port = CoreHub.localCfg.get(PreferencePage.ASAS_PORT, null);
		// Port 1 reaches no service, so the import below only works if the page's value is saved.
		CoreHub.localCfg.set(PreferencePage.ASAS_PORT, "1");
		Shell page = openPreferences();
		List<Text> fields = find(page, Text.class); // the dialog's message, address, port
		fields.get(1).setText("127.0.0.1");
		fields.get(2).setText(port);
		// 0 presses OK, which saves the page.
		press(page, 0);
		
		assertEquals("127.0.0.1 " + port, CoreHub.localCfg.get(PreferencePage.ASAS_ADDRESS, null) + " "
			+ CoreHub.localCfg.get(PreferencePage.ASAS_PORT, null));
		importCard("80756012340000000005", Map.of());
		// The refusal text comes from the service, which proves the request went to the saved
		// port.
		assertTrue(shown.get(0).contains("Karte gesperrt"), shown.get(0));
	}
	
	@Test
	void billingSettingsAndExceptionInsurersAreStoredAtOnce() throws Exception{
		Organisation nord = new Organisation("Kasse Nord", "AG");
		Organisation sued = new Organisation("Kasse Süd", "AG");
		// A patient whose name also starts with "Kasse" must not appear among the exception
		// choices.
		new Patient("Kasse", "Keine", "01.01.1990", "m");
		Shell page = openPreferences();
		// Combos 0 and 1 hold the standard method and recipient, and combo 5 the exception garant,
		// as the settings checked below show.
		List<Combo> choices = find(page, Combo.class);
		select(choices.get(0), "KVG");
		select(choices.get(1), "INSURANCE");
		select(choices.get(5), "INSURANCE");
		assertEquals("KVG INSURANCE INSURANCE",
			String.join(" ", CoreHub.globalCfg.get(BillingInformation.PREF_BILLINFO_STD_METHOD, null),
				CoreHub.globalCfg.get(BillingInformation.PREF_BILLINFO_STD_RECIPIENT, null),
				CoreHub.globalCfg.get(BillingInformation.PREF_BILLINFO_EXC_GARANT, null)));
		
		ToolBar toolbar = find(page, ToolBar.class).get(0);
		// Nord is added twice but is stored once.
		for (String chosen : List.of("Kasse Nord AG", "Kasse Süd AG", "Kasse Nord AG")) {
			whileAnswering(Map.of("Krankenkasse", chosen), () -> {
				toolbar.getItem(0).notifyListeners(SWT.Selection, new Event());
				return null;
			});
		}
		// The chooser lists only the two organisations, not the patient "Kasse Keine".
		assertEquals("Krankenkasse\nKontakt der Ausnahme auswählen.\nKasse Nord AG\nKasse Süd AG",
			shown.get(0));
		// Exception contacts are stored as ids joined with '|'.
		assertEquals(List.of(nord.getId(), sued.getId()), Arrays.stream(CoreHub.globalCfg
			.get(BillingInformation.PREF_BILLINFO_EXC_CONTACTS, "").split("\\|")).sorted().toList());
		// Nord is an exception: its method is the unset default Covercard, its recipient PATIENT
		// and its garant INSURANCE.
		assertBilling("Covercard PATIENT INSURANCE", nord);
		// An insurer that is no exception follows the standard settings chosen above.
		assertBilling("KVG INSURANCE PATIENT", new Organisation("Kasse West", "AG"));
		
		find(page, Table.class).get(0).setSelection(0);
		// Row 0 is Kasse Nord, and toolbar item 1 removes the selected row, leaving only Kasse
		// Süd.
		toolbar.getItem(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(sued.getId(),
			CoreHub.globalCfg.get(BillingInformation.PREF_BILLINFO_EXC_CONTACTS, ""));
		assertBilling("KVG INSURANCE PATIENT", nord);
		page.close();
	}
	
	private static Shell openPreferences(){
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("covercard", new PreferencePage()));
		PreferenceDialog dialog = new PreferenceDialog(shell, manager);
		// Without blocking, open returns at once and the test can work the page directly.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}
	
	private static void select(Combo combo, String value){
		combo.select(combo.indexOf(value));
		// select alone sends no event, so the listener that stores the setting is fired by hand.
		combo.notifyListeners(SWT.Selection, new Event());
	}
	
	private static <T> List<T> find(Control control, Class<T> clazz){
		List<T> ret = new ArrayList<>();
		// A match is returned without looking inside it, so controls nested in a matching
		// composite are not found.
		if (clazz.isInstance(control)) {
			ret.add(clazz.cast(control));
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				ret.addAll(find(child, clazz));
			}
		}
		return ret;
	}
}
