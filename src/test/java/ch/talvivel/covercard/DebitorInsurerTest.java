/*
 * Covers how an import finds or creates the debtor of a card and the insurer. A second debtor is
 * created when the chooser is cancelled and found again from the case's stored card without any
 * dialog. The debtor is then chosen from the list once its name no longer matches, and its address
 * is updated from the card. The patient is their own debtor when the card names no other. The
 * insurer is found by BSV number, chosen from same-named organisations, or taken from a person,
 * which is then marked as an organisation.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.data.Fall;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Organisation;
import ch.talvivel.data.Patient;
import ch.talvivel.data.Person;
import ch.talvivel.data.Query;
import ch.talvivel.data.Xid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DebitorInsurerTest extends DialogTestBase {
	
	@Test
	void anotherDebitorIsCreatedFoundOrChosen() throws Exception{
		Organisation kk = new Organisation("Krankenkasse Bergtal", "Krankenkasse");
		// Answer 1 cancels the patient chooser and the debtor chooser, so the new patient and a
		// new debtor are created from the card through the dialogs answered with OK.
		importCard("80756012340000000003", Map.of("Existierenden Patienten wählen", 1,
			"Rechnungsempfänger auswählen", 1));
		
		assertEquals(List.of("Existierenden Patienten wählen", "Neuer Patient",
			"Rechnungsempfänger auswählen", "Rechnungsempfänger nicht gefunden"),
			titles());
		// The existing insurer got the BSV number 1509 without any "Krankenkasse" dialog, as the
		// titles above show.
		assertEquals(kk.getId(), Xid.findObject(Covercard.DOMAIN_BSVNUM, "1509").getId());
		Fall fall = new Query<>(Fall.class).execute().get(0);
		Kontakt debitor = Kontakt.load(fall.get("GarantID"));
		assertEquals("Meier Peter Seestrasse 5 6004 Luzern", String.join(" ", debitor.getLabel(),
			debitor.get("Strasse"), debitor.get("Plz"), debitor.get("Ort")));
		// The debtor's address goes to the debtor only, and the patient's street stays empty.
		assertEquals("", new Query<>(Patient.class).execute().get(0).get("Strasse"));
		
		// A copy of the card as stored in the case, which is then changed to test how the debtor
		// is found again.
		HashMap<String, String> card = new HashMap<>((Map<String, String>) fall.getInfoElement("Covercard"));
		shown.clear();
		assertEquals(debitor.getId(),
			whileAnswering(Map.of(), () -> new Covercard(card).getGarant(null)).getId());
		// An unchanged card finds its debtor again without opening any dialog.
		assertTrue(shown.isEmpty());
		
		// With a changed name and street the debtor must be chosen by its label, and the card's
		// street is then written to it with normalized case.
		card.put("ADRESSE1", "RINGSTRASSE 1");
		card.put("NOM_DEB", "MAIER");
		assertEquals(debitor.getId(), whileAnswering(Map.of("Rechnungsempfänger auswählen",
			"Meier Peter"), () -> new Covercard(card).getGarant(null)).getId());
		assertEquals("Ringstrasse 1", debitor.get("Strasse"));
		
		Patient pat = new Patient("Müller", "Hans", "04.03.1975", "m");
		shown.clear();
		// The existing patient is chosen by label, "Covercard neu" is confirmed, and the insurer
		// chooser is cancelled before "Krankenkasse nicht gefunden" is confirmed.
		importCard("80756012340000000002", Map.of("Existierenden Patienten wählen", "Müller Hans",
			"Krankenkasse auswählen", 1));
		assertEquals(List.of("Existierenden Patienten wählen", "Covercard neu",
			"Krankenkasse auswählen", "Krankenkasse nicht gefunden"), titles());
		fall = (Fall) Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000002");
		// With no other debtor on the card, the patient is the garant, and the card's street is
		// written to him.
		assertEquals(pat.getId() + " " + pat.getId() + " Bahnhofstrasse 12", fall.getPatient().getId()
			+ " " + fall.get("GarantID") + " " + pat.get("Strasse"));
	}
	
	@Test
	void insurerIsFoundChosenOrMarkedAsOrganisation() throws Exception{
		Person holder = new Person("Kasse", "Ost", "", "m");
		// The holder of BSV number 1777 is a Person, not an Organisation.
		holder.addXid(Covercard.DOMAIN_BSVNUM, "1777", false);
		Organisation kk = whileAnswering(Map.of(),
			card("NUM_CAISSE", "1777", "NOM_ASS", "KASSE OST")::getKK);
		
		// getKK reports that the holder is no organisation, returns it anyway and sets
		// istOrganisation to "1".
		assertTrue(shown.get(0).startsWith("Keine Organisation\n"), shown.get(0));
		assertEquals(holder.getId(), kk.getId());
		assertEquals("1", holder.get("istOrganisation"));
		
		new Organisation("Kasse Nord", "Filiale");
		// Two organisations share the name "Kasse Nord", so the right one must be chosen by its
		// full label, and only that one gets the BSV number 1888.
		Organisation chosen = new Organisation("Kasse Nord", "Zentrale");
		kk = whileAnswering(Map.of("Krankenkasse auswählen", "Kasse Nord Zentrale"),
			card("NUM_CAISSE", "1888", "NOM_ASS", "KASSE NORD")::getKK);
		assertEquals(chosen.getId(), kk.getId());
		assertEquals(chosen.getId(), Xid.findObject(Covercard.DOMAIN_BSVNUM, "1888").getId());
	}
}
