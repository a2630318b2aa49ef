/* Stand-in for the host's contact selector: lists the stored contacts of a class by label. */
package ch.talvivel.core.ui.dialogs;

import ch.talvivel.core.ui.UiDesk;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Query;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class KontaktSelektor extends ListDialog {
	public KontaktSelektor(Shell shell, Class<? extends Kontakt> clazz, String title, String message,
		String sort){
		super(shell);
		setTitle(title);
		setMessage(message);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element){
				return ((Kontakt) element).getLabel();
			}
		});
		setInput(new Query<>(clazz).execute());
	}
	
	/** The contact chosen, or null. */
	public Object getSelection(){
		Object[] result = getResult();
		return result == null || result.length == 0 ? null : result[0];
	}
	
	/** The contact chosen, or null. */
	public static Kontakt showInSync(Class<? extends Kontakt> clazz, String title, String message){
		Kontakt[] ret = new Kontakt[1];
		UiDesk.syncExec(() -> {
			KontaktSelektor ks =
				new KontaktSelektor(UiDesk.getTopShell(), clazz, title, message, Kontakt.DEFAULT_SORT);
			if (ks.open() == OK) {
				ret[0] = (Kontakt) ks.getSelection();
			}
		});
		return ret[0];
	}
}
