/*
 * Checks that importing a card that is already bound to a case shows only the comparison dialog.
 * Changed values are marked red as new <- old. The stored card is replaced by the one just read,
 * and no case is added.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.data.Fall;
import ch.talvivel.data.Query;
import ch.talvivel.data.Xid;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KnownCardTest extends DialogTestBase {
	
	@Test
	void knownCardIsComparedAndItsDataReplaced() throws Exception{
		importCard("80756012340000000101", NEW_PATIENT);
		Fall fall = (Fall) Xid.findObject(Covercard.DOMAIN_COVERCARD, "80756012340000000101");
		// The first name is changed, so it differs from the card's "Hans".
		fall.getPatient().set("Bezeichnung2", "Johann");
		HashMap<Object, Object> old = new HashMap<>((Map<?, ?>) fall.getInfoElement("Covercard"));
		old.put("ADRESSE1", "ALTE GASSE 1");
		fall.setInfoElement("Covercard", old);
		shown.clear();
		
		// No answers are given, so the comparison is confirmed with OK.
		assertTrue(importCard("80756012340000000101", Map.of()).isOK());
		
		assertEquals(1, shown.size());
		String compare = shown.get(0);
		assertTrue(compare.startsWith("Patient abgleichen\n"), compare);
		// Each changed line shows the card's value, then "<-", then the known value; an unchanged
		// name has no "!".
		assertTrue(compare.contains("\nMüller\n") && compare.contains("\n!Hans <- Johann\n")
			&& compare.contains("\n!Bahnhofstrasse 12 <- Alte Gasse 1\n"), compare);
		// The stored card is replaced with the fields just read, still in the service's upper
		// case.
		assertEquals("BAHNHOFSTRASSE 12",
			((Map<?, ?>) fall.getInfoElement("Covercard")).get("ADRESSE1"));
		assertEquals(1, new Query<>(Fall.class).execute().size());
	}
}
