/*
 * Lets the application switch its clock between the local system time and network time servers,
 * with the choice and the network settings kept in a preferences node. Constructing an instance
 * makes it the one returned by get(). install then registers it as the global date environment and
 * builds the time provider from the stored preferences. now() passes through to that provider.
 * uninstall writes the running configuration back to the preferences and resets the global
 * environment to a standard one. The preferences node is created on first use, with defaults
 * seeded into its "DEFAULT" restriction.
 */
package com.rentatix.application.datetime;

import de.obvara.tools.component.IStartStop;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.IDateEnvironment;
import de.obvara.tools.date.StandardDateEnvironment;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.ntp.FixedDateEnvironment;
import de.obvara.tools.ntp.NTPDateEnvironment;
import de.obvara.tools.ntp.auth.NTPKeyFile;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class StageDateEnvironment implements IPreferencesSupport,
		IPreferencesSyncher, IDateEnvironment {
	private static final ILogger Log = PACKAGE.Log;

	public static final String PREF_TIMESOURCE = "timeSource";

	public static final String TIMESOURCE_LOCAL = "local";
	public static final String TIMESOURCE_NET = "net";

	public static final String PREF_TIMESOURCE_NET_SERVER = "netServer";
	public static final String PREF_TIMESOURCE_NET_TIMEOUT = "netTimeout";
	public static final String PREF_TIMESOURCE_NET_DELAY = "netDelay";
	public static final String PREF_TIMESOURCE_NET_KEYFILE = "keyFile";

	private static final String SERVER_DELIMITER = "|";

	/**
	 * Most recently constructed instance; each constructor call overwrites it, and the preferences
	 * page reads it through get(), which returns null before any construction.
	 */
	private static StageDateEnvironment ACTIVE;

	public static StageDateEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	private IDateEnvironment dateEnvironment;

	private String keyFile;

	public StageDateEnvironment() {
		StageDateEnvironment.ACTIVE = this;
	}

	/**
	 * Opens the node named by getPreferencesName and seeds defaults through preferencesInit into
	 * the node's "DEFAULT" restriction rather than the node itself.
	 */
	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/**
	 * Creates a standard environment on first use by assigning the field directly, so this
	 * fallback bypasses the start/stop handling in setDateEnvironment.
	 */
	public IDateEnvironment getDateEnvironment() {
		if (dateEnvironment == null) {
			dateEnvironment = new StandardDateEnvironment();
		}
		return dateEnvironment;
	}

	/**
	 * Built once on first access; subclasses can change only the node name and the defaults,
	 * through the protected hooks.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.datetime";
	}

	/**
	 * Runs after injection: registers this object globally first, then selects the provider from
	 * the stored preferences.
	 */
	@PostConstruct
	public void install() {
		DateEnvironment.set(this);
		preferencesRestore();
	}

	@Override
	public Date now() {
		return getDateEnvironment().now();
	}

	/**
	 * Defaults are the local source, a delay of 1000 * 60 = 60000, a timeout of 1000, and the
	 * absolute path of ntpkey.txt in the profile directory.
	 */
	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_TIMESOURCE, TIMESOURCE_LOCAL);
		preferences.put(PREF_TIMESOURCE_NET_DELAY, 1000 * 60);
		preferences.put(PREF_TIMESOURCE_NET_TIMEOUT, 1000);
		File keyFile = new File( FileEnvironment.get().getProfileDir(), "ntpkey.txt");
		preferences.put(PREF_TIMESOURCE_NET_KEYFILE, keyFile.getAbsolutePath() );
	}

	/**
	 * "net" builds an NTP environment with servers split at "|", so "a|b" adds two servers and
	 * empty names are skipped. Any other value, including a missing one, gives the standard
	 * environment.
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		String timeSource = preferences.get(PREF_TIMESOURCE);
		if (TIMESOURCE_NET.equals(timeSource)) {
			NTPDateEnvironment netEnvironment = new NTPDateEnvironment();
			netEnvironment.setTimeout(preferences.getInt(PREF_TIMESOURCE_NET_TIMEOUT));
			String serverString = preferences.get(PREF_TIMESOURCE_NET_SERVER);
			if (!StringTools.isEmpty(serverString)) {
				StringTokenizer tokenizer = new StringTokenizer(serverString, SERVER_DELIMITER);
				while (tokenizer.hasMoreTokens()) {
					String name = tokenizer.nextToken();
					if (!StringTools.isEmpty(name)) {
						netEnvironment.addServer(name);
					}
				}
			}
			keyFile = preferences.get(PREF_TIMESOURCE_NET_KEYFILE);
			// A key map is applied only when a path is stored and the locator finds the file. A
			// read failure is logged as a warning and the NTP environment runs without a key map.
			if (keyFile != null) {
				FileLocator locator = new FileLocator(keyFile);
				if (locator.exists()) {
					try {
						NTPKeyFile keyfile = NTPKeyFile
								.createFromLocator(locator);
						netEnvironment.setKeyMap(keyfile);
					} catch (IOException e) {
						Log.log(Level.WARN,
															"Error loading NTP key file: " + e.getMessage(), e);
					}
				}
			}
			netEnvironment.setTimeout(preferences.getInt(PREF_TIMESOURCE_NET_TIMEOUT));
			// shall we use a delay?
			long delay = preferences.getLong(PREF_TIMESOURCE_NET_DELAY);
			// A positive delay wraps the NTP environment as the reference of a
			// FixedDateEnvironment. Zero or a negative delay uses NTP directly.
			if (delay > 0) {
				FixedDateEnvironment delayTimeProvider = new FixedDateEnvironment();
				delayTimeProvider.setDelay(delay);
				delayTimeProvider.setReferenceTimeProvider(netEnvironment);
				setDateEnvironment(delayTimeProvider);
			} else {
				setDateEnvironment(netEnvironment);
			}
		} else {
			setDateEnvironment(new StandardDateEnvironment());
		}
	}

	/**
	 * Reverses preferencesRestore: unwraps a FixedDateEnvironment to store its delay, then stores
	 * the NTP servers, timeout and key file. Any other provider stores "local". The delay is
	 * written only when the provider is wrapped, so the previously stored value otherwise stays.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		String timeSource = TIMESOURCE_LOCAL;
		IDateEnvironment dateEnvironment = getDateEnvironment();
		if (dateEnvironment instanceof FixedDateEnvironment) {
			FixedDateEnvironment delayTimeProvider = (FixedDateEnvironment) dateEnvironment;
			preferences.put(PREF_TIMESOURCE_NET_DELAY, delayTimeProvider.getDelay());
			dateEnvironment = delayTimeProvider.getReferenceTimeProvider();
		}
		if (dateEnvironment instanceof NTPDateEnvironment) {
			NTPDateEnvironment netEnvironment = (NTPDateEnvironment) dateEnvironment;
			StringBuilder serverString = new StringBuilder();
			// The delimiter goes only between entries, giving "a|b", which the tokenizer in
			// preferencesRestore splits back into the same servers.
			for (Iterator iterator = netEnvironment.getServers().iterator(); iterator.hasNext();) {
				NTPDateEnvironment.Server server = (NTPDateEnvironment.Server) iterator.next();
				serverString.append(server.toString());
				if (iterator.hasNext()) {
					serverString.append(SERVER_DELIMITER);
				}
			}
			preferences.put( PREF_TIMESOURCE_NET_SERVER, serverString.toString());
			preferences.put( PREF_TIMESOURCE_NET_TIMEOUT, netEnvironment.getTimeout());
			preferences.put( PREF_TIMESOURCE_NET_KEYFILE, keyFile);
			timeSource = TIMESOURCE_NET;
		}
		preferences.put(PREF_TIMESOURCE, timeSource);
	}

	/**
	 * Stops the outgoing provider and starts the incoming one when they implement IStartStop, so a
	 * replaced provider is not left running.
	 */
	public void setDateEnvironment(IDateEnvironment provider) {
		if (dateEnvironment instanceof IStartStop) {
			((IStartStop) dateEnvironment).stop();
		}
		dateEnvironment = provider;
		if (dateEnvironment instanceof IStartStop) {
			((IStartStop) dateEnvironment).start();
		}
	}

	/**
	 * Stores the configuration before the global environment is reset, while the current provider
	 * can still be inspected.
	 */
	@PreDestroy
	public void uninstall() {
		preferencesStore();
		DateEnvironment.set(new StandardDateEnvironment());
	}

}
