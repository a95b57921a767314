package de.obvara.tools.preferences;

/**
 * An object that keeps its state in preferences.
 */
public interface IPreferencesSyncher {

	/**
	 * Read the state from the preferences.
	 */
	public void preferencesRestore();

	/**
	 * Write the state to the preferences.
	 */
	public void preferencesStore();
}
