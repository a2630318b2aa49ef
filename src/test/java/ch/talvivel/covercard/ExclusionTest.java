/*
 * Checks an import of a card whose insurer has withdrawn coverage. A warning shows the patient and
 * the reasons before anything else, and the case becomes "Selbstzahler" with the patient as
 * garant. The card number is then not bound to that case. A card already bound to an earlier case
 * skips the comparison and gets a new self-payer case.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.Fall;
import ch.talvivel.data.Patient;
import ch.talvivel.data.Query;
import ch.talvivel.data.Xid;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExclusionTest extends DialogTestBase {
	
	@Test
	void exclusionWarnsAndMakesASelfPayerCase() throws Exception{
		// The standard recipient is set to INSURANCE, yet the exclusion still makes the patient
		// the garant.
		CoreHub.globalCfg.set(BillingInformation.PREF_BILLINFO_STD_RECIPIENT, "INSURANCE");
		importCard("80756012340000000004", NEW_PATIENT);
		
		assertTrue(shown.get(0).startsWith("Patient mit Leistungsausschluss\n\nKeller, Erika (21.11.1960)"
			+ "\n\nDer Leistungsanspruch wurde vom Versicherer aufgehoben.\n"
			+ "Leistungsaufschub wegen Prämienausstand\n\n"), shown.get(0));
		Patient pat = new Query<>(Patient.class).execute().get(0);
		Fall fall = new Query<>(Fall.class).execute().get(0);
		assertEquals("Selbstzahler " + pat.getId(), fall.get("Bezeichnung") + " " + fall.get("GarantID"));
		// The number is not bound to the self-payer case, so the next import of this card would
		// not find that case.
		assertNull(Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000004"));
		
		// a card known from an earlier case gets a new case instead of the comparison
		fall.addXid(Covercard.DOMAIN_COVERCARD, "80756012340000000004", false);
		shown.clear();
		// The case now holds the card number, so this import would otherwise show the patient
		// comparison.
		importCard("80756012340000000004", NEW_PATIENT);
		
		assertEquals(List.of("Patient mit Leistungsausschluss"),
			titles());
		List<Fall> faelle = new Query<>(Fall.class).execute();
		// A second case is made instead of reusing the first, and it is again a self-payer case.
		assertEquals(2, faelle.size());
		assertEquals("Selbstzahler", faelle.get(1).get("Bezeichnung"));
	}
}
