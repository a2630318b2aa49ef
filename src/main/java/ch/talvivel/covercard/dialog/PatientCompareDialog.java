/*
 * Dialog whose whole area is drawn by the card's createDisplay, given the patient and the card
 * read before. A null patient changes only the title, from "Patient abgleichen" to "Neuer
 * Patient".
 */
package ch.talvivel.covercard.dialog;

import ch.talvivel.covercard.Covercard;
import ch.talvivel.data.Patient;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the card against the patient and the card data read before; each difference is red.
 */
public class PatientCompareDialog extends Dialog {
	private final Covercard cc;
	private final Patient pat;
	private final Covercard ccOld;
	
	public PatientCompareDialog(Shell parentShell, Covercard cc, Patient pat, Covercard ccOld){
		super(parentShell);
		this.cc = cc;
		this.pat = pat;
		this.ccOld = ccOld;
	}
	
	@Override
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText(pat == null ? "Neuer Patient" : "Patient abgleichen");
	}
	
	@Override
	protected Control createDialogArea(Composite parent){
		// The base dialog's composite is handed to the card, and the control the card builds in it
		// is what the dialog shows.
		return cc.createDisplay((Composite) super.createDialogArea(parent), pat, ccOld);
	}
}
