/*
 * Checks a full import of an unknown card. It creates the patient, the insurer and a Covercard
 * case from the card's fields, and cancelling the new-patient dialog leaves the store empty.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.data.Fall;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Organisation;
import ch.talvivel.data.Patient;
import ch.talvivel.data.Query;
import ch.talvivel.data.Xid;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class NewPatientTest extends DialogTestBase {
	
	@Test
	void newCardCreatesPatientInsurerAndCase() throws Exception{
		// Leading and inner spaces and the ";99" suffix are typed as a card reader might give
		// them, and only the twenty digits are used.
		IStatus status = importCard(" 8075 6012 3400 0000 0101;99", NEW_PATIENT);
		
		assertTrue(status.isOK());
		// The second dialog is the new-patient display, showing the card's name in normalized
		// case.
		assertTrue(shown.get(1).startsWith("Neuer Patient\nPatient: Name\nMüller\n"), shown.get(1));
		assertEquals(List.of("Existierenden Patienten wählen", "Neuer Patient", "Krankenkasse auswählen",
			"Krankenkasse nicht gefunden"), titles());
		Patient pat = new Query<>(Patient.class).execute().get(0);
		// Name, street and city are stored in normalized case, and the birthdate's 03041975 is
		// stored as 03.04.1975.
		assertEquals("Müller Hans 03.04.1975 m Bahnhofstrasse 12 8001 Zürich 7561234567897",
			String.join(" ", pat.getLabel(), pat.getGeburtsdatum(), pat.get("Geschlecht"),
				pat.get("Strasse"), pat.get("Plz"), pat.get("Ort"), pat.get("xid www.ahv.ch/xid")));
		Organisation kk = (Organisation) Xid.findObject(Covercard.DOMAIN_BSVNUM, "1509");
		assertEquals("Krankenkasse Bergtal", kk.get("Bezeichnung1"));
		Fall fall = (Fall) Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000101");
		assertEquals(pat.getId(), fall.getPatient().getId());
		// With the default PATIENT settings the patient is both KostentraegerID and GarantID, and
		// the card number is the Versicherungsnummer.
		assertEquals("Allgemein Covercard " + pat.getId() + " " + pat.getId()
			+ " 80756012340000000101 KVG 100001",
			String.join(" ", fall.get("Bezeichnung"), fall.get("BillingSystem"),
				fall.get("KostentraegerID"), fall.get("GarantID"), fall.get("Versicherungsnummer"),
				fall.get("Gesetz"), fall.get("Versicherten-Nummer")));
		// The stored card keeps the service's raw upper-case fields.
		assertEquals("MÜLLER", ((Map<?, ?>) fall.getInfoElement("Covercard")).get("NOM"));
	}
	
	@Test
	void cancelCreatesNothing() throws Exception{
		// Cancel on "Neuer Patient" still gives an OK status, but no contact or case is stored.
		IStatus status = importCard("80756012340000000003", Map.of("Neuer Patient", 1,
			"Existierenden Patienten wählen", 1));
		
		assertTrue(status.isOK());
		assertTrue(shown.toString().contains("Neuer Patient"));
		assertTrue(new Query<>(Kontakt.class).execute().isEmpty());
		assertTrue(new Query<>(Fall.class).execute().isEmpty());
	}
}
