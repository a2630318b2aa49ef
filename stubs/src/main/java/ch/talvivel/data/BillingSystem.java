/* Stand-in for the host's billing systems; the host starts with KVG. */
package ch.talvivel.data;

import ch.talvivel.core.data.activator.CoreHub;

import java.util.ArrayList;
import java.util.List;

public class BillingSystem {
	private static final List<String> systems = new ArrayList<>(List.of("KVG"));
	
	public static String[] getAbrechnungsSysteme(){
		return systems.toArray(new String[0]);
	}
	
	public static void createAbrechnungssystem(String name, String codeSystem, String printer,
		String[] requirements){
		systems.add(name);
		CoreHub.globalCfg.set("billing/systems/" + name,
			codeSystem + ";" + printer + ";" + String.join(";", requirements));
	}
}
