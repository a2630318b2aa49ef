/*
 * Import page that reads a Covercard number from a text field, builds a Covercard from it and
 * matches the card to a patient. An unknown patient is offered for creation, and a known one is
 * locked and updated. collect runs before doImport and takes the number from the widget, so
 * doImport only sees the digits stored in nr. Dialogs are opened through syncExec so they run on
 * the UI thread while the import waits for them to close.
 */
package ch.talvivel.covercard;

import ch.talvivel.core.data.util.ResultAdapter;
import ch.talvivel.core.ui.UiDesk;
import ch.talvivel.core.ui.locks.AcquireLockBlockingUi;
import ch.talvivel.core.ui.locks.ILockHandler;
import ch.talvivel.core.ui.util.ImporterPage;
import ch.talvivel.core.ui.util.SWTHelper;
import ch.talvivel.covercard.dialog.PatientCompareDialog;
import ch.talvivel.covercard.dialog.PatientNeuDialog;
import ch.talvivel.data.Fall;
import ch.talvivel.data.Patient;
import ch.talvivel.data.PersistentObject;
import ch.talvivel.data.Xid;
import ch.rgw.tools.Result;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CovercardImporter extends ImporterPage {
	
	public static final String TITLE = "Covercard";
	
	Text tNr;
	String nr;
	
	@Override
	public Composite createPage(Composite parent){
		Composite ret = new Composite(parent, SWT.NONE);
		ret.setLayoutData(SWTHelper.getFillGridData(1, true, 1, true));
		ret.setLayout(new GridLayout());
		Label lbl =
			new Label(ret, SWT.NONE);
		lbl.setText("Bitte geben Sie die Covercard-Nummer ein oder ziehen Sie die Karte durch den Leser");
		tNr = new Text(ret, SWT.BORDER);
		tNr.setLayoutData(SWTHelper.getFillGridData(1, true, 1, false));
		tNr.setFocus();
		return ret;
	}
	
	@Override
	public void collect(){
		// Keeps only the first run of digits after spaces are removed, so "1234 5678=99" becomes
		// "12345678". Input that starts with a non-digit, such as "%123", splits into a leading
		// empty string, so nr stays empty.
		String t = tNr.getText().replaceAll(" ", "");
		nr = "";
		if (t.length() > 0) {
			String[] nrf = t.split("[^0-9]");
			// Text with no digits at all, such as "abc", splits into an empty array because
			// trailing empty strings are dropped, hence the length check.
			if (nrf.length > 0) {
				nr = nrf[0];
			}
		}
		super.collect();
	}
	
	@Override
	public String getDescription(){
		return "Versicherungsdaten von Covercard";
	}
	
	@Override
	public String getTitle(){
		return TITLE;
	}
	
	@Override
	public IStatus doImport(IProgressMonitor monitor) throws Exception{
		Covercard cc = new Covercard(nr);
		if (cc.isValid()) {
			abgleich(cc);
			return Status.OK_STATUS;
		} else {
			// An invalid card yields an error status instead of an exception, and no patient
			// matching is attempted.
			return ResultAdapter.getResultAsStatus(new Result<>(Result.SEVERITY.ERROR, 1,
				"Covercard nicht kontrollierbar", "Konnte Covercard nicht analysieren", true));
		}
	}
	
	private void abgleich(Covercard cc){
		// The warning only informs the user; matching continues afterwards in either case.
		if (cc.getInsuranceExclusionMessage() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(cc.getPatientFamilyName() + ", " + cc.getPatientGivenName());
			sb.append(" (" + cc.getPatientBirthdate() + ")");
			sb.append("\n\n" + cc.getInsuranceExclusionMessageDescription());
			sb.append("\n" + cc.getInsuranceExclusionMessage());
			sb.append("\n\nEs wird ein nicht mit Covercard verbundener TG-Fall erstellt.");
			UiDesk.syncExec(new Runnable() {
				@Override
				public void run(){
					MessageDialog.openWarning(UiDesk.getTopShell(),
						"Patient mit Leistungsausschluss", sb.toString());
				}
			});
		}
		
		Patient pat = cc.getPatient();
		if (pat == null) {
			abgleich_neu(cc);
		} else {
			abgleich_ergaenzung(cc, pat);
		}
	}
	
	private void abgleich_neu(Covercard cc){
		UiDesk.getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run(){
				PatientNeuDialog pnd = new PatientNeuDialog(UiDesk.getTopShell(), cc);
				// If the dialog is cancelled nothing happens; the Patient is only constructed
				// after OK.
				if (pnd.open() == MessageDialog.OK) {
					Patient p =
						new Patient(cc.getPatientFamilyName(), cc.getPatientGivenName(), cc
							.getPatientBirthdate(), cc.getPatientSex());
					AcquireLockBlockingUi.aquireAndRun(p, new ILockHandler() {
						
						// Because lockFailed is empty, a failed lock silently skips both the AHV
						// id and the new case.
						@Override
						public void lockFailed(){}
						
						@Override
						public void lockAcquired(){
							
							if (cc.getAHVNumber() != null && cc.getAHVNumber().length() > 0) {
								p.addXid("www.ahv.ch/xid", cc.getAHVNumber(), true);
							}
							cc.createFall(p);
							
						}
					});
					
				}
				
			}
		});
		
	}
	
	private void abgleich_ergaenzung(final Covercard cc, final Patient pat){
		AcquireLockBlockingUi.aquireAndRun(pat, new ILockHandler() {
			
			@Override
			public void lockFailed(){}
			
			@Override
			public void lockAcquired(){
				if (cc.getAHVNumber() != null && cc.getAHVNumber().length() > 0) {
					pat.addXid("www.ahv.ch/xid", cc.getAHVNumber(), true);
				}
				// The card number is looked up as an external id to tell a card seen for the first
				// time from one already tied to an object.
				PersistentObject ob =
					(PersistentObject) Xid.findObject("www.covercard.ch/xid", cc.getCardNum());
				if (ob == null) {
					if (SWTHelper.askYesNo("Covercard neu", "Diese Covercard von "
						+ pat.getLabel()
						+ " ist hier bisher unbekannt. Einlesen und neuen Fall erstellen?")) {
						cc.createFall(pat);
					}
				} else if (ob instanceof Fall) {
					// Without an exclusion the existing case is kept: its stored card data is
					// shown beside the new card for comparison and then replaced by the new card's
					// fields. A case with no stored card data is left unchanged. With an exclusion
					// a new case is created instead.
					if (cc.getInsuranceExclusionMessage() == null) {
						Fall fall = (Fall) ob;
						HashMap hm = (HashMap) fall.getInfoElement("Covercard");
						if (hm != null) {
							final Covercard ccOld = new Covercard(hm);
							UiDesk.getDisplay().syncExec(new Runnable() {
								@Override
								public void run(){
									PatientCompareDialog pcd =
										new PatientCompareDialog(UiDesk.getTopShell(), cc, pat,
											ccOld);
									pcd.open();
								}
							});
							fall.setInfoElement("Covercard", cc.getFields());
						}
					} else {
						cc.createFall(pat);
					}
				} else {
					SWTHelper.showError("Covercard-Fehler", "Interner Fehler: Duplicate XID");
				}
			}
		});
	}
}
