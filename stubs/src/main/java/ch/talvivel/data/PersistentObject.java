/* Stand-in for the host's persistent objects: one record of fields an id, held in memory. */
package ch.talvivel.data;

import ch.talvivel.core.model.IPersistentObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersistentObject implements IPersistentObject {
	static final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
	private static int lastId;
	String id;
	
	/** Gives an object of the class asked over the record of that id; null gives an unsaved one. */
	public static <T extends PersistentObject> T load(Class<T> clazz, String id){
		try {
			T ret = clazz.getDeclaredConstructor().newInstance();
			ret.id = id;
			return ret;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
	
	/** Stores a new record with the given field and value pairs. */
	void create(String... fieldsAndValues){
		id = Integer.toString(++lastId);
		records.put(id, new HashMap<>());
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			set(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
	}
	
	public static String checkNull(String s){
		return s == null ? "" : s;
	}
	
	public String getId(){
		return id;
	}
	
	public String getLabel(){
		return (get("Bezeichnung1") + " " + get("Bezeichnung2")).trim();
	}
	
	public boolean exists(){
		return records.containsKey(id);
	}
	
	public String get(String field){
		return checkNull((String) records.get(id).get(field));
	}
	
	public void set(String field, Object value){
		records.get(id).put(field, value);
	}
	
	/** An xid already held in that domain is replaced only with update. */
	public boolean addXid(String domain, String value, boolean update){
		if (!update && !get("xid " + domain).isEmpty()) {
			return false;
		}
		set("xid " + domain, value);
		Xid.objects.put(domain + " " + value, this);
		return true;
	}
	
	@Override
	public String toString(){
		return getClass().getSimpleName() + " " + id + " " + records.get(id);
	}
}
