package de.obvara.bridge.application;

import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Settings of the bridge (visibility of the user interface, autostart of the services, the
 * identity and the service container), kept in the preferences and edited in the settings
 * dialog.
 */
public class BridgeEnvironment implements TagVisible.IVisibilitySupport, IPreferencesSupport {

	private static final ILogger Log = PACKAGE.Log;

	public static final String PREF_AUTOSTART = "autostart";

	public static final String PREF_IDENTITY = "identity";

	public static final String PREF_SERVICE_CONTAINER = "serviceContainer";

	public static final String PREF_VISIBILITY = "visibility";

	public static final String DEFAULT_IDENTITY = "bridge";

	public static final String DEFAULT_VISIBILITY = "basic";

	private static BridgeEnvironment ACTIVE;

	/**
	 * @return The singleton instance, created on first use
	 */
	public static synchronized BridgeEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new BridgeEnvironment();
		}
		return ACTIVE;
	}

	private Identity identity;

	private IPreferences preferences;

	/**
	 * Set from the command line for this run only; overrides the preference.
	 */
	private String visibility;

	public BridgeEnvironment() {
		super();
		// Every construction replaces the instance that get() hands out.
		ACTIVE = this;
	}

	/**
	 * The identity of the bridge towards the communication server; it is loaded (or created)
	 * on first use.
	 * 
	 * @return The identity or null if it cannot be loaded
	 */
	public synchronized Identity getIdentity() {
		if (identity == null) {
			try {
				// A failed load is only logged; identity stays null, so the next call tries again.
				identity = Identity.load(getPreferences().get(PREF_IDENTITY, DEFAULT_IDENTITY));
			} catch (Exception e) {
				Log.log(Level.WARN, "{} identity not available", this, e);
			}
		}
		return identity;
	}

	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.bridge");
		}
		return preferences;
	}

	/**
	 * The service container run by the bridge: the one named in the preferences, else the first
	 * one registered.
	 * 
	 * @return The service container or null
	 */
	public IServiceContainerContainer getServiceContainerContainer() {
		IServiceContainerRegistry registry = ServiceContainerRegistry.get();
		if (registry == null) {
			return null;
		}
		String id = getPreferences().get(PREF_SERVICE_CONTAINER, null);
		// A stored id is looked up even if it names no container; the first registered container
		// is used only when no id is stored.
		if (id != null) {
			return registry.lookupServiceContainer(id);
		}
		IServiceContainerContainer[] containers = registry.getServiceContainers();
		return containers.length == 0 ? null : containers[0];
	}

	@Override
	public String getVisibility() {
		// The run-level value wins and is never written to the preferences.
		if (visibility != null) {
			return visibility;
		}
		return getPreferences().get(PREF_VISIBILITY, DEFAULT_VISIBILITY);
	}

	public boolean isAutostart() {
		// Autostart is on while the preference has never been set.
		return getPreferences().getBoolean(PREF_AUTOSTART, true);
	}

	/**
	 * Store the settings and restart the service container if it is running, so that it picks
	 * them up.
	 */
	public void saveAndRestart() {
		try {
			// A failed flush is only logged; the restart below still runs.
			getPreferences().flush();
		} catch (Exception e) {
			Log.log(Level.WARN, "{} settings not saved", this, e);
		}
		IServiceContainerContainer container = getServiceContainerContainer();
		// A stopped container is left stopped. If stop throws, start is not attempted.
		if (container != null && container.isStarted()) {
			try {
				container.stop();
				container.start();
			} catch (ComponentException e) {
				Log.log(Level.WARN, "{} restart failed", this, e);
			}
		}
	}

	public void setAutostart(boolean autostart) {
		// Not stored durably until saveAndRestart flushes.
		getPreferences().putBoolean(PREF_AUTOSTART, autostart);
	}

	/**
	 * Set the visibility for this run.
	 */
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	@Override
	public String toString() {
		return "BridgeEnvironment";
	}
}
