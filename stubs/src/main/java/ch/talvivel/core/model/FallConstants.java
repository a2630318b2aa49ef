package ch.talvivel.core.model;

/* Stand-in for the host's case constants. */
public interface FallConstants {
	String TYPE_DISEASE = "Krankheit";
}
