/* Stand-in for the host's address of a contact. */
package ch.talvivel.data;

public class Anschrift {
	String strasse, plz, ort;
	
	public Anschrift(Kontakt k){
		strasse = k.get("Strasse");
		plz = k.get("Plz");
		ort = k.get("Ort");
	}
	
	public void setStrasse(String strasse){
		this.strasse = strasse;
	}
	
	public void setPlz(String plz){
		this.plz = plz;
	}
	
	public void setOrt(String ort){
		this.ort = ort;
	}
}
