/* Stand-in for the host's person; the birth date is kept as dd.MM.yyyy. */
package ch.talvivel.data;

public class Person extends Kontakt {
	Person(){}
	
	public Person(String name, String vorname, String gebdat, String sex){
		create("istKontakt", "1", "istPerson", "1", "Bezeichnung1", name, "Bezeichnung2", vorname,
			"Geburtsdatum", gebdat, "Geschlecht", sex);
	}
}
