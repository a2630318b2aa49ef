/* Stand-in for the host's patient. */
package ch.talvivel.data;

public class Patient extends Person {
	Patient(){}
	
	public Patient(String name, String vorname, String gebdat, String sex){
		super(name, vorname, gebdat, sex);
		set("istPatient", "1");
	}
	
	public static Patient load(String id){
		return load(Patient.class, id);
	}
	
	public String getName(){
		return get("Bezeichnung1");
	}
	
	public String getVorname(){
		return get("Bezeichnung2");
	}
	
	public String getGeburtsdatum(){
		return get("Geburtsdatum");
	}
	
	public Fall neuerFall(String label, String reason, String billingSystem){
		return new Fall(this, label, reason, billingSystem);
	}
}
