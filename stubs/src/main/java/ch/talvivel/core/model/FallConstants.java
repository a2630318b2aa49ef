/* Stand-in for the host's case constants. */
package ch.talvivel.core.model;

public interface FallConstants {
	String TYPE_DISEASE = "Krankheit";
}
