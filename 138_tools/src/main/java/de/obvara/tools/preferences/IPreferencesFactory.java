package de.obvara.tools.preferences;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Provides the preferences tree of the application.
 */
@ServiceImplementation(PreferencesFactory.class)
public interface IPreferencesFactory {

	/**
	 * The node of the application's own preferences.
	 */
	public IPreferences getMain();

	/**
	 * The root of the preferences tree.
	 */
	public IPreferences getRoot();
}
