/* Stand-in for the host's contact matcher. */
package ch.talvivel.core.ui.exchange;

import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Person;
import ch.talvivel.data.Query;

import java.util.List;

public class KontaktMatcher {
	public enum CreateMode {
		FAIL
	}
	
	/** The one person of that name, first name, birth date (yyyyMMdd) and sex, or null. */
	public static Kontakt findPerson(String name, String vorname, String gebdat, String sex,
		String street, String zip, String place, String phone, CreateMode mode){
		Query<Person> qbe = new Query<>(Person.class);
		qbe.add("Bezeichnung1", "=", name);
		qbe.add("Bezeichnung2", "=", vorname);
		qbe.add("Geburtsdatum", "=",
			gebdat.substring(6) + "." + gebdat.substring(4, 6) + "." + gebdat.substring(0, 4));
		qbe.add("Geschlecht", "=", sex);
		List<Person> found = qbe.execute();
		return found.size() == 1 ? found.get(0) : null;
	}
}
