/* Stand-in for the host's external ids; domains are registered in the global settings. */
package ch.talvivel.data;

import ch.talvivel.core.data.activator.CoreHub;
import ch.talvivel.core.model.IPersistentObject;

import java.util.HashMap;
import java.util.Map;

public class Xid {
	static final Map<String, IPersistentObject> objects = new HashMap<>();
	
	public static IPersistentObject findObject(String domain, String value){
		return objects.get(domain + " " + value);
	}
	
	public static void localRegisterXIDDomainIfNotExists(String domain, String name, int quality){
		if (CoreHub.globalCfg.get("xid/domains/" + domain, null) == null) {
			CoreHub.globalCfg.set("xid/domains/" + domain, name + ";" + quality);
		}
	}
}
