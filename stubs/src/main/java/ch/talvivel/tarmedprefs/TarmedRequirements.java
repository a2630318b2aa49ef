package ch.talvivel.tarmedprefs;

/* Stand-in for the host's Tarmed requirements. */
public class TarmedRequirements {
	public static final String INSURANCE_NUMBER = "Versicherungsnummer";
}
