package de.obvara.tools.proxyenvironment;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Holds the network connection settings (connection type, HTTP and HTTPS
 * proxies) in the preferences node {@link #PREFERENCES_NAME}.
 */
public class ProxyEnvironment implements IPreferencesSupport {

	public static final String PREFERENCES_NAME = "de.obvara.prefs.proxyenvironment"; //$NON-NLS-1$

	private static final ProxyEnvironment ACTIVE = new ProxyEnvironment();

	public static ProxyEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected ProxyEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		IPreferences result = PreferencesFactory.get().getRoot()
				.node(PREFERENCES_NAME);
		// Defaults go through the DEFAULT-restricted view, so they fill only the DEFAULT scope and
		// leave values in other scopes untouched.
		IPreferences defaults = result.restrict(IPreferences.SCOPE_DEFAULT);
		defaults.put("connectionType", EnumConnectionType.META.getDefault() //$NON-NLS-1$
				.getId());
		defaults.put("httpNonProxyHosts", ""); //$NON-NLS-1$ //$NON-NLS-2$
		defaults.put("httpProxyHost", ""); //$NON-NLS-1$ //$NON-NLS-2$
		defaults.put("httpsProxyHost", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	@Override
	public synchronized IPreferences getPreferences() {
		// Synchronized lazy creation, so the defaults are put only once per instance.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}
}
