/*
 * Checks the rules of Covercard that need no dialog answers. These are what its first use
 * registers in the host, how the importer page takes the number from typed text, how card fields
 * are read, what equality compares, and how billing is chosen without an insurer. The static block
 * sets the KVG multiplier before the class is first touched, so that the first use can take it
 * over for Covercard, as the first test expects.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.rgw.tools.TimeTool;
import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.BillingSystem;
import ch.talvivel.data.Organisation;
import ch.talvivel.data.TarmedLeistung;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CovercardRulesTest extends DialogTestBase {
	static {
		// the host's KVG multiplier, set before Covercard is first used
		new TarmedLeistung().setVKMultiplikator(new TimeTool("01.01.2020"), null, 0.93,
			Covercard.FALL_VERSICHERUNG_KVG);
	}
	
	@Test
	void firstUseRegistersBillingSystemMultiplierAndXidDomains(){
		card(); // the first use
		// The first use adds "Covercard" to the billing systems, stores its fields and rules under
		// billing/systems/Covercard, and names the two xid domains.
		assertTrue(Arrays.asList(BillingSystem.getAbrechnungsSysteme()).contains("Covercard"));
		assertEquals("TarmedLeistung;Tarmed-Drucker;Versicherungsnummer:T;Gesetz:T;Versicherten-Nummer:T",
			CoreHub.globalCfg.get("billing/systems/Covercard", null));
		// 0.93 was set only for KVG in the static block, yet now also reads for "Covercard".
		assertEquals(0.93, new TarmedLeistung().getVKMultiplikator(new TimeTool(), "Covercard"));
		assertEquals("BSV-Nummer;2 Covercard-Nummer;6",
			CoreHub.globalCfg.get("xid/domains/" + Covercard.DOMAIN_BSVNUM, null) + " "
				+ CoreHub.globalCfg.get("xid/domains/" + Covercard.DOMAIN_COVERCARD, null));
	}
	
	@Test
	void collectKeepsTheFirstRunOfDigits(){
		CovercardImporter importer = new CovercardImporter();
		importer.createPage(shell);
		// Each pair is the typed text and the expected number. Spaces inside the digits are
		// dropped and ';' ends the run, so "8075 6012;99" gives "80756012". Text that starts with
		// a letter or a sign, or is empty, gives "".
		for (String[] typed : new String[][] {
			{"8075 6012;99", "80756012"}, {"x8075", ""}, {";-/", ""}, {"", ""}
		}) {
			importer.tNr.setText(typed[0]);
			importer.collect();
			assertEquals(typed[1], importer.nr, typed[0]);
		}
	}
	
	@Test
	void cardFieldsAreReadAsTheServiceSendsThem(){
		// Coded fields hold code&text and only the code before '&' counts: COD_SEXE 1 gives "m",
		// and COD_DROIT G gives basic insurance with an exclusion text that says
		// "ausschliesslich". DAT_NAISS 03041975 becomes 03.04.1975, and NUM_CARTE is the card
		// number here.
		Covercard cc = card("DAT_NAISS", "03041975", "COD_SEXE", "1&männlich", "COUV4", "1&Unfall",
			"COUV5", "2&x", "COUV6", "3&x", "COUV7", "9&x", "NUM_UE", "0", "NUM_CARTE", "8075",
			"COD_DROIT", "G&Tiers Garant");
		assertEquals("03.04.1975 m halbprivat privat unbekannt 8075 true", String.join(" ",
			cc.getPatientBirthdate(), cc.getPatientSex(), cc.klasseAmbulant(), cc.klasseSpital(),
			cc.klasseMutterschaft(), cc.getCardNum(), "" + cc.hatGrundVersicherung()));
		assertTrue(cc.getInsuranceExclusionMessageDescription().contains("ausschliesslich"));
		
		// A birthdate that is not eight digits, here "1975", passes through unchanged. With no
		// NUM_CARTE the number comes from NUM_UE. COD_DROIT B means no basic insurance.
		cc = card("DAT_NAISS", "1975", "COD_SEXE", "2&weiblich", "NUM_UE", "80756", "COD_DROIT",
			"B&x");
		assertEquals("1975 w unbekannt 80756 false",
			String.join(" ", cc.getPatientBirthdate(), cc.getPatientSex(), cc.klasseAmbulant(),
				cc.getCardNum(), "" + cc.hatGrundVersicherung()));
		assertTrue(cc.getInsuranceExclusionMessageDescription().startsWith("Alle Leistungen"));
		// Without COD_SEXE the sex is "?". An unknown right code X gives a null exclusion message
		// and an empty description.
		cc = card("COD_DROIT", "X&x");
		assertEquals("? null", cc.getPatientSex() + " " + cc.getInsuranceExclusionMessage());
		assertEquals("", cc.getInsuranceExclusionMessageDescription());
	}
	
	@Test
	void equalsIgnoresOnlyTheValidity(){
		// NUM_VAL and VALIDITE differ, yet the cards are equal. A different NOM or an extra PRENOM
		// makes them unequal.
		assertEquals(card("NOM", "A", "NUM_VAL", "1", "VALIDITE", "2026"),
			card("NOM", "A", "NUM_VAL", "2", "VALIDITE", "2027"));
		assertNotEquals(card("NOM", "A", "VALIDITE", "2026"), card("NOM", "B", "VALIDITE", "2026"));
		assertNotEquals(card("NOM", "A"), card("NOM", "A", "PRENOM", "B"));
	}
	
	@Test
	void billingWithoutInsurerIsFixedAndUnknownIdsAreDropped(){
		// The standard settings say KVG and INSURANCE, but with a null insurer the billing is
		// still Covercard, PATIENT, PATIENT.
		CoreHub.globalCfg.set(BillingInformation.PREF_BILLINFO_STD_METHOD, "KVG");
		CoreHub.globalCfg.set(BillingInformation.PREF_BILLINFO_STD_GARANT, "INSURANCE");
		assertBilling("Covercard PATIENT PATIENT", null);
		
		Organisation kk = new Organisation("Kasse", "AG");
		// "999" is no contact's id, so only the insurer's id is kept as an exception.
		CoreHub.globalCfg.set(BillingInformation.PREF_BILLINFO_EXC_CONTACTS, "999|" + kk.getId());
		assertEquals(Set.of(kk.getId()), BillingInformation.getExceptionContacts().keySet());
	}
}
