/* Stand-in for the host's query: the records of a kind whose fields equal the values given. */
package ch.talvivel.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query<T extends PersistentObject> {
	private final Class<T> clazz;
	private final List<String[]> conditions = new ArrayList<>();
	
	public Query(Class<T> clazz){
		this.clazz = clazz;
		add("ist" + clazz.getSimpleName(), "=", "1");
	}
	
	/** Only "=" is known. */
	public void add(String field, String operator, String value){
		conditions.add(new String[] {
			field, value
		});
	}
	
	public List<T> execute(){
		List<T> ret = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> record : PersistentObject.records.entrySet()) {
			if (conditions.stream().allMatch(c -> c[1].equals(record.getValue().get(c[0])))) {
				ret.add(PersistentObject.load(clazz, record.getKey()));
			}
		}
		return ret;
	}
}
