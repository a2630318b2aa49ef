/*
 * Checks a second card for a known patient. Answering "Covercard neu" with Cancel binds nothing.
 * Confirming it adds a second case for the same patient instead of a new patient.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.talvivel.data.Fall;
import ch.talvivel.data.Patient;
import ch.talvivel.data.Query;
import ch.talvivel.data.Xid;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SecondCardTest extends DialogTestBase {
	
	@Test
	void anotherCardOfAKnownPatientAsksForANewCase() throws Exception{
		importCard("80756012340000000101", NEW_PATIENT);
		shown.clear();
		
		// Cancel on "Covercard neu" ends the import before any case gets the new number.
		importCard("80756012340000000002", Map.of("Covercard neu", 1));
		assertEquals(List.of("Covercard neu"), titles());
		assertNull(Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000002"));
		
		// All dialogs not named in NEW_PATIENT are confirmed, so this time the new case is
		// created.
		importCard("80756012340000000002", NEW_PATIENT);
		Patient pat = new Query<>(Patient.class).execute().get(0);
		Fall fall = (Fall) Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000002");
		assertEquals(pat.getId(), fall.getPatient().getId());
		assertEquals(1, new Query<>(Patient.class).execute().size());
		assertEquals(2, new Query<>(Fall.class).execute().size());
	}
}
