/*
 * Supplies the current time from a clock chosen by preference settings: the local system clock, or
 * NTP servers that may be wrapped in a FixedDateEnvironment with a delay. The @PostConstruct hook
 * calls preferencesRestore, which reads the lazily created preferences node, builds the matching
 * environment and swaps it in through setDateEnvironment. That swap stops the old environment and
 * starts the new one when they implement IStartStop. Every now() call delegates to the current
 * environment. The @PreDestroy hook calls preferencesStore, which writes the active configuration
 * back, so settings round-trip across restarts.
 */
package com.rentatix.application.datetime;

import de.obvara.tools.component.IStartStop;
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

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configurable {@link IDateEnvironment} based on a preference store.
 * <p>
 * The nodes underneath the node {@link #getPreferencesName()} describe either a {@link
 * NTPDateEnvironment} or a {@link StandardDateEnvironment}.
 */
public class ConfigurableDateEnvironment implements IPreferencesSupport, IPreferencesSyncher,
        IDateEnvironment {

    private static final Logger Log = LoggerFactory.getLogger(ConfigurableDateEnvironment.class);

    /**
     * The kind of date environment used (local, net).
     */
    public static final String PREF_TIMESOURCE = "timeSource";

    /**
     * A local time source (the current system clock)
     */
    public static final String TIMESOURCE_LOCAL = "local";

    /**
     * A net based time source (NTP)
     */
    public static final String TIMESOURCE_NET = "net";

    /**
     * The list ntp servers to connect to.
     */
    public static final String PREF_TIMESOURCE_NET_SERVER = "netServer";

    /**
     * The default socket timeout for the used datagram sockets
     */
    public static final String PREF_TIMESOURCE_NET_TIMEOUT = "netTimeout";

    /**
     * The time back delay
     */
    public static final String PREF_TIMESOURCE_NET_DELAY = "netDelay";

    /**
     * The ntp server keys file to be used
     */
    public static final String PREF_TIMESOURCE_NET_KEYFILE = "keyFile";

    /**
     * Separates server names in the netServer value, e.g. "a|b" holds two servers; as a
     * StringTokenizer delimiter, runs like "a||b" still yield only "a" and "b".
     */
    private static final String SERVER_DELIMITER = "|";

    /**
     * Created on first use by getPreferences and cached; all reads and writes go through that
     * method.
     */
    private IPreferences preferences;

    /**
     * Replaced by setDateEnvironment, or defaulted to the system clock by getDateEnvironment if
     * nothing was set yet.
     */
    private IDateEnvironment dateEnvironment;

    /**
     * Key file path remembered from preferencesRestore so that preferencesStore can write it back;
     * it stays null until a net source has been restored.
     */
    private String keyFile;

    /**
     * Create an {@link IPreferences} instance for the store of this environment.
     *
     * @return The configuration for this date environment.
     */
    protected IPreferences createPreferences() {
        // The node is named by getPreferencesName, so a subclass can relocate the store by
        // overriding that method.
        String name = getPreferencesName();
        IPreferences root = PreferencesFactory.get().getRoot();
        IPreferences result = root.node(name);
        // Defaults are written through the view returned by restrict("DEFAULT"), while the
        // unrestricted node is what the rest of the class reads.
        IPreferences defaultPreferences = result.restrict("DEFAULT");
        preferencesInit(defaultPreferences);
        return result;
    }

    /**
     * Return the used {@link IDateEnvironment}.
     *
     * @return The used {@link IDateEnvironment}.
     */
    public IDateEnvironment getDateEnvironment() {
        // Before install has run, this falls back to the system clock; it is assigned directly, so
        // setDateEnvironment's start/stop handling is not applied here.
        if (dateEnvironment == null) {
            dateEnvironment = new StandardDateEnvironment();
        }
        return dateEnvironment;
    }

    /**
     * @return The configuration for this date environment.
     */
    @Override
    public final IPreferences getPreferences() {
        // Final and cached, so createPreferences and its defaults run at most once per instance.
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    /**
     * @return The name in the default preference store used for this application.
     */
    protected String getPreferencesName() {
        return "de.obvara.prefs.datetime";
    }

    @PostConstruct
    public void install() {
        // Restore must run first so that the time logged below already comes from the configured
        // source.
        preferencesRestore();
        Log.info("DateEnvironment is {}", this);
        // Logging the system clock next to now() makes any offset of the configured source
        // visible, e.g. a delayed NTP clock.
        Log.info("+- System.currentTimeMillis() {}", System.currentTimeMillis());
        Log.info("+- DateEnvironment.now() {}", now().getTime());
    }

    // return the current date from the used date environment
    @Override
    public Date now() {
        return getDateEnvironment().now();
    }

    /**
     * Initialize the default values in the preferences
     */
    protected void preferencesInit(IPreferences preferences) {
        preferences.put(PREF_TIMESOURCE, TIMESOURCE_LOCAL);
        // Default delay is 60 * 1000 = 60000; being positive, it makes a net source get wrapped in
        // a FixedDateEnvironment unless changed.
        preferences.put(PREF_TIMESOURCE_NET_DELAY, 60 * 1000);
        preferences.put(PREF_TIMESOURCE_NET_TIMEOUT, 1000);
        // Default key file is ntpkey.txt inside the profile directory, stored as an absolute path.
        preferences.put(PREF_TIMESOURCE_NET_KEYFILE,
                new File(FileEnvironment.get().getProfileDir(), "ntpkey.txt").getAbsolutePath());
    }

    /*
     * Retrieve the property values from the preferences and configure the date environment accordingly.
     */
    @Override
    public void preferencesRestore() {
        IPreferences preferences = getPreferences();
        // Any value other than "net", including null, falls through to the local system clock.
        String source = preferences.get(PREF_TIMESOURCE);
        if (TIMESOURCE_NET.equals(source)) {
            // use NTP
            NTPDateEnvironment ntpDateEnvironment = new NTPDateEnvironment();
            ntpDateEnvironment.setTimeout(preferences.getInt(PREF_TIMESOURCE_NET_TIMEOUT));
            String serverString = preferences.get(PREF_TIMESOURCE_NET_SERVER);
            // A missing or empty server string adds no servers at all.
            if (!StringTools.isEmpty(serverString)) {
                StringTokenizer st = new StringTokenizer(serverString, SERVER_DELIMITER);
                while (st.hasMoreTokens()) {
                    String server = st.nextToken();
                    // Skips empty tokens so that blank entries never become server names.
                    if (!StringTools.isEmpty(server)) {
                        ntpDateEnvironment.addServer(server);
                    }
                }
            }
            keyFile = preferences.get(PREF_TIMESOURCE_NET_KEYFILE);
            if (keyFile != null) {
                FileLocator keyFileLocator = new FileLocator(keyFile);
                // A missing key file is skipped quietly; a file that fails to load is logged, and
                // NTP continues without a key map.
                if (keyFileLocator.exists()) {
                    try {
                        NTPKeyFile keyMap = NTPKeyFile.createFromLocator(keyFileLocator);
                        ntpDateEnvironment.setKeyMap(keyMap);
                    } catch (IOException e) {
                        Log.warn("Error loading NTP key file: " + e.getMessage(), e);
                    }
                }
            }
            ntpDateEnvironment.setTimeout(preferences.getInt(PREF_TIMESOURCE_NET_TIMEOUT));
            long delay = preferences.getLong(PREF_TIMESOURCE_NET_DELAY);
            // With the default 60000, the NTP environment becomes the reference of a
            // FixedDateEnvironment; with zero or a negative delay, NTP is used directly.
            if (delay > 0) {
                FixedDateEnvironment fixedDateEnvironment = new FixedDateEnvironment();
                fixedDateEnvironment.setDelay(delay);
                fixedDateEnvironment.setReferenceTimeProvider(ntpDateEnvironment);
                setDateEnvironment(fixedDateEnvironment);
            } else {
                setDateEnvironment(ntpDateEnvironment);
            }
        } else {
            setDateEnvironment(new StandardDateEnvironment());
        }
    }

    @Override
    public void preferencesStore() {
        IPreferences preferences = getPreferences();
        // Stays "local" unless an NTP environment is found, directly or behind a
        // FixedDateEnvironment.
        String source = TIMESOURCE_LOCAL;
        IDateEnvironment dateEnvironment = getDateEnvironment();
        // Unwraps the fixed environment: its delay is saved, and the check below then looks at its
        // reference provider.
        if (dateEnvironment instanceof FixedDateEnvironment) {
            FixedDateEnvironment fixedDateEnvironment = (FixedDateEnvironment) dateEnvironment;
            preferences.put(PREF_TIMESOURCE_NET_DELAY, fixedDateEnvironment.getDelay());
            dateEnvironment = fixedDateEnvironment.getReferenceTimeProvider();
        }
        if (dateEnvironment instanceof NTPDateEnvironment) {
            NTPDateEnvironment ntpDateEnvironment = (NTPDateEnvironment) dateEnvironment;
            StringBuilder serverString = new StringBuilder();
            // Joins the servers with "|" only between entries, e.g. servers a and b give "a|b",
            // which restore's tokenizer splits again.
            Iterator<NTPDateEnvironment.Server> i = ntpDateEnvironment.getServers().iterator();
            while (i.hasNext()) {
                NTPDateEnvironment.Server server = i.next();
                serverString.append(server.toString());
                if (i.hasNext()) {
                    serverString.append(SERVER_DELIMITER);
                }
            }
            preferences.put(PREF_TIMESOURCE_NET_SERVER, serverString.toString());
            preferences.put(PREF_TIMESOURCE_NET_TIMEOUT, ntpDateEnvironment.getTimeout());
            preferences.put(PREF_TIMESOURCE_NET_KEYFILE, keyFile);
            source = TIMESOURCE_NET;
        }
        preferences.put(PREF_TIMESOURCE, source);
    }

    public void setDateEnvironment(IDateEnvironment dateEnvironment) {
        // The old environment is stopped before the new one is started, so two started
        // environments never coexist; null or non-IStartStop values are skipped.
        if (this.dateEnvironment instanceof IStartStop) {
            ((IStartStop) this.dateEnvironment).stop();
        }
        this.dateEnvironment = dateEnvironment;
        if (this.dateEnvironment instanceof IStartStop) {
            ((IStartStop) this.dateEnvironment).start();
        }
    }

    @PreDestroy
    public void uninstall() {
        // Persists the active configuration so that the next install restores the same source.
        preferencesStore();
    }
}
