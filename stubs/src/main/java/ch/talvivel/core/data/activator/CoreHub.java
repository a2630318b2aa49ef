/* Stand-in for the host's core hub: settings, object factory and lock service, held in memory. */
package ch.talvivel.core.data.activator;

import ch.rgw.tools.Result;
import ch.talvivel.core.model.IPersistentObject;
import ch.talvivel.data.PersistentObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CoreHub {
	public static final Settings globalCfg = new Settings();
	public static final Settings localCfg = new Settings();
	public static final PoFactory poFactory = new PoFactory();
	private static final LockService lockService = new LockService();
	
	public static LockService getLocalLockService(){
		return lockService;
	}
	
	public static class Settings {
		private final Map<String, String> values = new HashMap<>();
		
		/** An empty value reads as unset. */
		public String get(String key, String defaultValue){
			String ret = values.get(key);
			return ret == null || ret.isEmpty() ? defaultValue : ret;
		}
		
		public void set(String key, String value){
			values.put(key, value);
		}
	}
	
	public static class PoFactory {
		public PersistentObject createTemplate(Class<? extends PersistentObject> clazz){
			return PersistentObject.load(clazz, null);
		}
	}
	
	public static class LockService {
		private final Set<String> locked = new HashSet<>();
		
		public Result<IPersistentObject> acquireLock(IPersistentObject o){
			return new Result<>(locked.add(o.getId()) ? Result.SEVERITY.OK : Result.SEVERITY.ERROR, 0,
				"Lock " + o.getId(), o, false);
		}
		
		public void releaseLock(IPersistentObject o){
			locked.remove(o.getId());
		}
	}
}
