/* Stand-in for the host's case of a patient. */
package ch.talvivel.data;

import java.util.HashMap;
import java.util.Map;

public class Fall extends PersistentObject {
	Fall(){}
	
	Fall(Patient patient, String label, String reason, String billingSystem){
		create("istFall", "1", "PatientID", patient.getId(), "Bezeichnung", label, "Grund", reason,
			"BillingSystem", billingSystem);
	}
	
	public Patient getPatient(){
		return Patient.load(get("PatientID"));
	}
	
	public void setCostBearer(Kontakt k){
		set("KostentraegerID", k == null ? "" : k.getId());
	}
	
	public void setGarant(Kontakt k){
		set("GarantID", k == null ? "" : k.getId());
	}
	
	public void setRequiredString(String name, String value){
		set(name, value);
	}
	
	/** Keeps a copy, as the host stores it. */
	public void setInfoElement(String key, Object value){
		set(key, new HashMap<>((Map<?, ?>) value));
	}
	
	public Object getInfoElement(String key){
		return records.get(getId()).get(key);
	}
}
