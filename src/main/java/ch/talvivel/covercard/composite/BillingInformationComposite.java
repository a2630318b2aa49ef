/*
 * Builds a two-column grid of labelled read-only combos for the billing method, the recipient and
 * the garant. Each combo starts at the global setting under its key, or at the given default when
 * that setting is unset. It writes its text back to that setting on every selection, so there is
 * no separate save step. The method combo offers the billing systems; recipient and garant offer
 * the names of the ConfigPayeeGarant constants.
 */
package ch.talvivel.covercard.composite;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.covercard.BillingInformation.ConfigPayeeGarant;
import ch.talvivel.covercard.Covercard;
import ch.talvivel.data.BillingSystem;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Billing method, recipient and garant, read from and written at once to the global settings
 * under the given keys.
 */
public class BillingInformationComposite extends Composite {
	
	public BillingInformationComposite(String methodKey, String recipientKey, String garantKey,
		Composite parent, int style){
		super(parent, style);
		setLayout(new GridLayout(2, false));
		String[] payeeGarant =
			Arrays.stream(ConfigPayeeGarant.values()).map(Enum::name).toArray(String[]::new);
		createChoice("Abrechnungsmethode", methodKey, BillingSystem.getAbrechnungsSysteme(),
			Covercard.COVERCARD_LITERAL);
		createChoice("Rechnungsempfänger", recipientKey, payeeGarant,
			ConfigPayeeGarant.PATIENT.name());
		createChoice("Garant", garantKey, payeeGarant, ConfigPayeeGarant.PATIENT.name());
	}
	
	private void createChoice(String label, String key, String[] items, String defaultValue){
		new Label(this, SWT.NONE).setText(label);
		Combo combo = new Combo(this, SWT.READ_ONLY);
		combo.setItems(items);
		String value = CoreHub.globalCfg.get(key, defaultValue);
		// A stored value that is not among the items is added first, so the read-only combo can
		// show it instead of staying empty.
		if (combo.indexOf(value) == -1) {
			combo.add(value);
		}
		combo.setText(value);
		// Stores combo.getText() rather than an index, so a value added above is written back
		// unchanged.
		combo.addListener(SWT.Selection, e -> CoreHub.globalCfg.set(key, combo.getText()));
	}
}
