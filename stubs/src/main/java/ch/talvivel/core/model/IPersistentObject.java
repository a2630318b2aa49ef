/* Stand-in for the host's persistent object interface. */
package ch.talvivel.core.model;

public interface IPersistentObject {
	String getId();
	
	String getLabel();
	
	boolean addXid(String domain, String value, boolean update);
}
