/* Stand-in for the host's preference store over its settings. */
package ch.talvivel.core.ui.preferences;

import ch.talvivel.core.data.activator.CoreHub.Settings;

import org.eclipse.jface.preference.PreferenceStore;

public class SettingsPreferenceStore extends PreferenceStore {
	private final Settings settings;
	
	public SettingsPreferenceStore(Settings settings){
		this.settings = settings;
	}
	
	@Override
	public String getString(String name){
		return settings.get(name, getDefaultString(name));
	}
	
	@Override
	public void setValue(String name, String value){
		// Fires no property change event, unlike JFace's PreferenceStore.setValue.
		settings.set(name, value);
	}
}
