package de.obvara.tools.preferences;

/**
 * An object with a preferences node of its own.
 */
public interface IPreferencesSupport {

	/**
	 * The node this object reads and writes its own settings in.
	 */
	public IPreferences getPreferences();
}
