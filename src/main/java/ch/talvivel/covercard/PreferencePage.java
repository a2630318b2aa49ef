/*
 * Preference page for Covercard settings. Two field editors hold the server address and port, and
 * below them two BillingInformationComposite instances are built with the standard and exception
 * setting keys. A toolbar and a table manage the list of insurers that use the exception settings.
 * Both actions reload the list through BillingInformation.getExceptionContacts, change it, write
 * it back with setExceptionContacts and then reset the table input, so the stored string and the
 * table stay in step.
 */
package ch.talvivel.covercard;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.core.ui.dialogs.KontaktSelektor;
import ch.talvivel.core.ui.icons.Images;
import ch.talvivel.core.ui.preferences.SettingsPreferenceStore;
import ch.talvivel.covercard.composite.BillingInformationComposite;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Organisation;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String ASAS_ADDRESS = "covercard/asas_address";
	public static final String ASAS_PORT = "covercard/asas_port";

	/**
	 * Shows the current exception contacts and supplies the selection for RemoveExceptionAction.
	 */
	private TableViewer exceptionsViewer;

	public PreferencePage(){
		super(FieldEditorPreferencePage.GRID);
		// Field editors on this page save through this store, so address and port go to the local
		// configuration, while the exception list is written to the global one through
		// BillingInformation.
		setPreferenceStore(new SettingsPreferenceStore(CoreHub.localCfg));
	}
	
	@Override
	protected void createFieldEditors(){
		addField(new StringFieldEditor(ASAS_ADDRESS, "Server-Adresse/Name", getFieldEditorParent()));
		addField(new StringFieldEditor(ASAS_PORT, "Server-Port", getFieldEditorParent()));
	}
	
	public void init(final IWorkbench workbench){}
	
	@Override
	protected Control createContents(Composite parent){
		// The superclass builds the field editors first, and the extra controls are then added to
		// the same parent below them.
		super.createContents(parent);
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		content.setLayout(new GridLayout(1, false));
		Label lbl = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				
		lbl = new Label(content, SWT.NONE);
		lbl.setText("Standard Abrechnungsinformation");
		
		new BillingInformationComposite(BillingInformation.PREF_BILLINFO_STD_METHOD,
			BillingInformation.PREF_BILLINFO_STD_RECIPIENT,
			BillingInformation.PREF_BILLINFO_STD_GARANT, content, SWT.NONE);
		
		lbl = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lbl = new Label(content, SWT.NONE);
		lbl.setText("Ausnahmen Abrechnungsinformation");
		
		new BillingInformationComposite(BillingInformation.PREF_BILLINFO_EXC_METHOD,
			BillingInformation.PREF_BILLINFO_EXC_RECIPIENT,
			BillingInformation.PREF_BILLINFO_EXC_GARANT, content, SWT.NONE);
		
		ToolBarManager toolbarmgr = new ToolBarManager();
		toolbarmgr.add(new AddExceptionAction());
		toolbarmgr.add(new RemoveExceptionAction());
		ToolBar toolbar = toolbarmgr.createControl(content);
		toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));

		// list of contacts that use the exception billing information
		exceptionsViewer = new TableViewer(content, SWT.BORDER);
		// The input is the value collection of the contact map, so each row is a Kontakt; the
		// label provider falls back to the default text for any other element.
		exceptionsViewer.setContentProvider(new ArrayContentProvider());
		exceptionsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element){
				if (element instanceof Kontakt) {
					return ((Kontakt) element).getLabel();
				} else {
					return super.getText(element);
				}
			}
		});
		
		exceptionsViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2){
				if (e1 instanceof Kontakt && e2 instanceof Kontakt) {
					Kontakt left = (Kontakt) e1;
					Kontakt right = (Kontakt) e2;
					// Rows are sorted by contact label, because the map supplies its values in no
					// fixed order.
					return left.getLabel().compareTo(right.getLabel());
				} else {
					return super.compare(viewer, e1, e2);
				}
			}
		});
		
		exceptionsViewer.setInput(BillingInformation.getExceptionContacts().values());
		exceptionsViewer.getControl().setLayoutData(
			new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		return content;
	}
	
	/**
	 * Toolbar action that picks an insurer organisation and adds it to the exception list.
	 */
	private class AddExceptionAction extends Action {
		public ImageDescriptor getImageDescriptor(){
			return Images.IMG_NEW.getImageDescriptor();
		}
		
		public String getToolTipText(){
			return "Ausnahme hinzuf\u00fcgen";
		}
		
		public void run(){
			KontaktSelektor dialog =
				new KontaktSelektor(getShell(), Organisation.class, "Krankenkasse",
					"Kontakt der Ausnahme ausw\u00e4hlen.", Kontakt.DEFAULT_SORT);
			if (dialog.open() == Dialog.OK) {
				Organisation contact = (Organisation) dialog.getSelection();
				Map<String, Kontakt> contacts =
					BillingInformation.getExceptionContacts();
				// Adding a contact already on the list does nothing, so no id is stored twice.
				if (!contacts.containsKey(contact.getId())) {
					contacts.put(contact.getId(), contact);
					BillingInformation.setExceptionContacts(new ArrayList<Kontakt>(
						contacts.values()));
					// The table gets the freshly written map values instead of a single appended
					// row, which keeps it equal to what was stored.
					exceptionsViewer.setInput(contacts.values());
				}
			}
		}
	}
	
	/**
	 * Toolbar action that removes the selected contact from the exception list.
	 */
	private class RemoveExceptionAction extends Action {
		public ImageDescriptor getImageDescriptor(){
			return Images.IMG_DELETE.getImageDescriptor();
		}
		
		public String getToolTipText(){
			return "Ausnahme entfernen";
		}
		
		public void run(){
			IStructuredSelection selection =
				(IStructuredSelection) exceptionsViewer.getSelection();
			// Only the first selected row is removed, and an empty selection does nothing.
			if (selection == null || selection.isEmpty()) {
				return;
			}
			Kontakt contact = (Kontakt) selection.getFirstElement();
			Map<String, Kontakt> contacts =
				BillingInformation.getExceptionContacts();
			// The list is reloaded from the configuration, so a contact that is no longer stored
			// is skipped and nothing is written.
			if (contacts.containsKey(contact.getId())) {
				contacts.remove(contact.getId());
				BillingInformation.setExceptionContacts(new ArrayList<Kontakt>(
					contacts.values()));
				exceptionsViewer.setInput(contacts.values());
			}
		}
	}
}
