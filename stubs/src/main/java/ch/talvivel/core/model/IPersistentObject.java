package ch.talvivel.core.model;

/* Stand-in for the host's persistent object interface. */
public interface IPersistentObject {
	String getId();
	
	String getLabel();
	
	boolean addXid(String domain, String value, boolean update);
}
