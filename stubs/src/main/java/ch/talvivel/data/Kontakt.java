/* Stand-in for the host's contact: a person, patient or organisation shares its record. */
package ch.talvivel.data;

public class Kontakt extends PersistentObject {
	public static final String DEFAULT_SORT = "Bezeichnung1";
	
	public static Kontakt load(String id){
		return load(Kontakt.class, id);
	}
	
	public void setAnschrift(Anschrift an){
		set("Strasse", an.strasse);
		set("Plz", an.plz);
		set("Ort", an.ort);
	}
}
