package com.rentatix.application.activation;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Holds the activation preferences as one shared instance; the preferences node is created lazily
 * on first access and kept for the life of the instance.
 */
public class ActivationEnvironment implements IPreferencesSupport {

	private static final ActivationEnvironment ACTIVE = new ActivationEnvironment();

	/**
	 * The name of the preferences attribute check on startup.
	 */
	public static final String ATTR_CHECK_ON_STARTUP = "CheckOnStartup";

	public static ActivationEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	/**
	 * Create the preferences for this application.
	 * 
	 * @return An instance of {@link IPreferences} persisting user preferences.
	 * @see #getPreferences()
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	/**
	 * @return The {@link IPreferences} for this application.
	 * @see #createPreferences()
	 */
	@Override
	final public IPreferences getPreferences() {
		// Lazy creation lets a subclass override getPreferencesName or createPreferences before
		// the node is built. The check is not synchronized.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * The name of the applications preferences (may contain path separators like
	 * "/" for child nodes)
	 * 
	 * @return The name of the applications preferences (may contain path
	 *         separators like "/" for child nodes)
	 */
	protected String getPreferencesName() {
		return "activation";
	}

	public boolean isCheckOnStartup() {
		// Defaults to true, so the startup check runs until the user explicitly turns it off.
		return getPreferences().getBoolean(ATTR_CHECK_ON_STARTUP, true);
	}

	public void setCheckOnStartup(boolean checkOnStart) {
		getPreferences().put(ATTR_CHECK_ON_STARTUP, checkOnStart);
	}

}
