package de.obvara.tools.preferences;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.prefs.Preferences;

/**
 * Access to the {@link IPreferencesFactory} of the application (registered
 * with the {@link ServiceLocator}) and the standard factory: the user
 * preferences of the Java runtime, with a "DEFAULT" scope in memory.
 */
public class PreferencesFactory implements IPreferencesFactory {

	/**
	 * The name of the main node.
	 */
	public static final String MAIN_NAME = "de.obvara.prefs.common"; //$NON-NLS-1$

	/**
	 * The factory of the application.
	 */
	public static IPreferencesFactory get() {
		// The factory registered with the ServiceLocator for IPreferencesFactory, not necessarily
		// this class.
		return ServiceLocator.get().get(IPreferencesFactory.class);
	}

	private IPreferences root;

	public PreferencesFactory() {
		super();
	}

	@Override
	public IPreferences getMain() {
		// A new adapter on every call, over the same nodes.
		return getRoot().node(MAIN_NAME);
	}

	@Override
	public synchronized IPreferences getRoot() {
		// Created on first use; synchronized so concurrent callers share one root adapter.
		if (root == null) {
			root = new PreferencesAdapter(null, Preferences.userRoot());
		}
		return root;
	}
}
