/*
 * Checks that every refused card gives an error status with its message in exactly one dialog and
 * stores no contact or case. This covers a blocked card, an unknown insured person, unreadable
 * input, an unknown error code and a service that cannot be reached.
 */
package ch.talvivel.covercard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.data.Fall;
import ch.talvivel.data.Kontakt;
import ch.talvivel.data.Query;

import java.net.ServerSocket;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class RefusedCardTest extends DialogTestBase {
	
	@Test
	void refusedCardsGiveTheirMessageAndCreateNothing() throws Exception{
		// The keys are typed text: an empty number or one starting with a letter gets the
		// reading-error message.
		Map<String, String> messages = Map.of(
			"80756012340000000005", "Karte gesperrt",
			"80756012349999999999", "Versicherter unbekannt",
			"", "Anwendungsproblem. Ev. Lesefehler",
			"X8075", "Anwendungsproblem. Ev. Lesefehler",
			"80756012340000000006", "KEY=98 (Unbekannter Fehlercode)");
		for (Map.Entry<String, String> refused : messages.entrySet()) {
			shown.clear();
			assertRefused(refused.getKey(), refused.getValue());
		}
		// The socket takes a free port and is closed again at once, so requests to that port find
		// no listener.
		try (ServerSocket closed = new ServerSocket(0)) {
			CoreHub.localCfg.set(PreferencePage.ASAS_PORT, Integer.toString(closed.getLocalPort()));
		}
		shown.clear();
		assertRefused("80756012340000000001", "Konnte Covercard Service nicht kontaktieren");
	}
	
	private void assertRefused(String typed, String message) throws Exception{
		IStatus status = importCard(typed, Map.of());
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).contains(message), shown.get(0));
		assertTrue(new Query<>(Kontakt.class).execute().isEmpty());
		assertTrue(new Query<>(Fall.class).execute().isEmpty());
	}
}
