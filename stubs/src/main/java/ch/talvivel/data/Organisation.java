/* Stand-in for the host's organisation. */
package ch.talvivel.data;

public class Organisation extends Kontakt {
	Organisation(){}
	
	public Organisation(String name, String zusatz){
		create("istKontakt", "1", "istOrganisation", "1", "Bezeichnung1", name, "Bezeichnung2", zusatz);
	}
	
	public static Organisation load(String id){
		return load(Organisation.class, id);
	}
}
