/* Stand-in for the host's Tarmed requirements. */
package ch.talvivel.tarmedprefs;

public class TarmedRequirements {
	public static final String INSURANCE_NUMBER = "Versicherungsnummer";
}
