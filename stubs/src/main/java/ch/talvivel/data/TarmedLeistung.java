/* Stand-in for the host's Tarmed service: a multiplier per law in force from a date, 1.0 unset. */
package ch.talvivel.data;

import ch.rgw.tools.TimeTool;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TarmedLeistung extends PersistentObject {
	private static final Map<String, TreeMap<String, Double>> multipliers = new HashMap<>();
	
	public double getVKMultiplikator(TimeTool date, String law){
		Map.Entry<String, Double> e =
			multipliers.getOrDefault(law, new TreeMap<>()).floorEntry(date.toString(9));
		return e == null ? 1.0 : e.getValue();
	}
	
	public void setVKMultiplikator(TimeTool from, TimeTool until, double value, String law){
		multipliers.computeIfAbsent(law, l -> new TreeMap<>()).put(from.toString(9), value);
	}
}
