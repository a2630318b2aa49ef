/*
 * Opens the compare dialog with no patient and no earlier card, which titles it "Neuer Patient".
 */
package ch.talvivel.covercard.dialog;

import ch.talvivel.covercard.Covercard;

import org.eclipse.swt.widgets.Shell;

/**
 * Shows the card of a patient not yet known; OK creates the patient.
 */
public class PatientNeuDialog extends PatientCompareDialog {
	public PatientNeuDialog(Shell parentShell, Covercard cc){
		super(parentShell, cc, null, null);
	}
}
