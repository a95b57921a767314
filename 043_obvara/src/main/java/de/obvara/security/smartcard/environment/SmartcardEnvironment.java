/*
 * Holds the smartcard settings (enabled flag, SPE and pin-entry switches, pin cache, SPE timeouts,
 * signature hash algorithm) in one instance looked up through the service locator, and copies them
 * from and to a preferences node. After construction, init restores the fields from preferences.
 * The node is created on first use, and its defaults are written into a "DEFAULT" restriction
 * before it is returned. Several settings fall back on each other during restore, so the order of
 * the restore steps decides the result.
 */
package de.obvara.security.smartcard.environment;

import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

/**
 * This class allows to configure some aspects of the smartcard environment.
 */
@SingletonProvider
public class SmartcardEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	static public final String PREF_ENABLED = "enabled";

	static public final String PREF_ENFORCESPE = "enforceSPE";

	static public final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	static public final String PREF_DISABLESPE = "disableSPE";

	static public final String PREF_ENABLEPINCACHE = "enablePinCache";

	static public final String PREF_ENFORCEPINENTRY = "enforcePinEntry";

	static public final String PREF_SPETIMEOUT = "speTimeout";

	static public final String PREF_SPETIMEOUTAFTERFIRSTKEYPRESS = "speTimeoutAfterFirstKeyPress";

	public static final int DEFAULT_SPE_TIMEOUT = 30;

	public static final int DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS = 10;

	/**
	 * Null until restored; preferencesRestore passes the current value as the fallback, so the
	 * field stays null when the preferences give no value.
	 */
	private String signatureHashAlgorithm;

	private IPreferences preferences;

	/**
	 * Returns the instance registered with the service locator rather than a new object.
	 */
	public static SmartcardEnvironment get() {
		return ServiceLocator.get().get(SmartcardEnvironment.class);
	}

	private boolean enabled = true;

	private boolean enforceSPE = true;

	private boolean enforcePinEntry = true;

	private boolean disableSPE = false;

	private boolean enablePinCache = false;

	/**
	 * Seconds; on restore it falls back to DEFAULT_SPE_TIMEOUT (30), not to its current value.
	 */
	private int speTimeout = DEFAULT_SPE_TIMEOUT;

	private int speTimeoutAfterFirstKeyPress = DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS;

	/**
	 * Creates the node named by getPreferencesName under the preferences root and fills its
	 * "DEFAULT" restriction through preferencesInit; subclasses change the name or the defaults by
	 * overriding those two methods.
	 */
	protected IPreferences createPreferences() {
		final String name = getPreferencesName();
		final IPreferences root = PreferencesFactory.get().getRoot();
		final IPreferences result = root.node(name);
		final IPreferences defaultPreferences = result.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	/**
	 * Creates the node on the first call and returns the same node afterwards; since this method
	 * is final, subclasses influence the node only through createPreferences.
	 */
	final public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.smartcard";
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	/**
	 * Timeout in seconds for smartcard resp. reader to switch to secured pin
	 * entry mode corresponding to the BSI "EAC Terminal Guideline".
	 *
	 * @return
	 */
	public int getSpeTimeout() {
		return speTimeout;
	}

	/**
	 * Timeout in seconds for smartcard resp. reader to switch to secured pin
	 * entry mode corresponding to the BSI "EAC Terminal Guideline" after a key
	 * press on the keypad has been perceived as first digit of the pin.
	 *
	 * @return
	 */
	public int getSpeTimeoutAfterFirstKeyPress() {
		return speTimeoutAfterFirstKeyPress;
	}

	/**
	 * Runs after construction; because restore calls setEnabled, the card system must be
	 * obtainable at this point.
	 */
	@PostConstruct
	public void init() {
		preferencesRestore();
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isEnablePinCache() {
		return enablePinCache;
	}

	public boolean isEnforcePinEntry() {
		return enforcePinEntry;
	}

	/**
	 * Some cards need to use secured pin entry (SPE) mechanisms to prevent
	 * attacks on the pin by the host.
	 *
	 * @return
	 */
	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	/**
	 * Writes defaults only for enabled, enforceSPE, disableSPE and the hash algorithm; the other
	 * keys rely on the fallbacks in preferencesRestore.
	 */
	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_ENABLED, true);
		preferences.put(PREF_ENFORCESPE, true);
		preferences.put(PREF_DISABLESPE, false);
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA-512");
	}

	public void preferencesRestore() {
		final IPreferences prefs = getPreferences();
		// setEnabled also switches the card system, so restoring has that side effect.
		setEnabled(prefs.getBoolean(PREF_ENABLED, isEnabled()));
		setSignatureHashAlgorithm(prefs.get(PREF_SIGNATURE_HASH_ALGORITHM,
				getSignatureHashAlgorithm()));
		// Both timeouts fall back to the constants, not to the current fields, so a restore with
		// no stored value resets them to 30 and 10.
		setSpeTimeout(prefs.getInt(PREF_SPETIMEOUT, DEFAULT_SPE_TIMEOUT));
		setSpeTimeoutAfterFirstKeyPress(prefs.getInt(PREF_SPETIMEOUTAFTERFIRSTKEYPRESS,
				DEFAULT_SPE_TIMEOUTAFTERFIRSTKEYPRESS));
		setDisableSPE(prefs.getBoolean(PREF_DISABLESPE, isDisableSPE()));
		// disableSPE must be restored before this line because it feeds this fallback. For
		// example, with disableSPE stored as true and no value for enforceSPE, enforceSPE becomes
		// false, enforcePinEntry then falls back to false and enablePinCache to true.
		setEnforceSPE(prefs.getBoolean(PREF_ENFORCESPE, !isDisableSPE()));
		setEnforcePinEntry(prefs.getBoolean(PREF_ENFORCEPINENTRY, isEnforceSPE()));
		setEnablePinCache(prefs.getBoolean(PREF_ENABLEPINCACHE, !isEnforceSPE()));
	}

	/**
	 * Writes the five boolean switches and the hash algorithm to the same node; the SPE timeouts
	 * are not written here.
	 */
	public void preferencesStore() {
		final IPreferences tmpPreferences = getPreferences();
		tmpPreferences.putBoolean(PREF_ENABLED, isEnabled());
		tmpPreferences.putBoolean(PREF_ENFORCEPINENTRY, isEnforcePinEntry());
		tmpPreferences.putBoolean(PREF_ENFORCESPE, isEnforceSPE());
		tmpPreferences.putBoolean(PREF_DISABLESPE, isDisableSPE());
		tmpPreferences.putBoolean(PREF_ENABLEPINCACHE, isEnablePinCache());
		tmpPreferences.put(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm());
	}

	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	/**
	 * Besides storing the flag, forwards it to CardSystem.get() on every call, even when the value
	 * is unchanged.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		CardSystem.get().setEnabled(enabled);
	}

	public void setEnablePinCache(boolean enablePinCache) {
		this.enablePinCache = enablePinCache;
	}

	public void setEnforcePinEntry(boolean enforcePinEntry) {
		this.enforcePinEntry = enforcePinEntry;
	}

	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	public void setSpeTimeout(int pSpeTimeout) {
		speTimeout = pSpeTimeout;
	}

	public void setSpeTimeoutAfterFirstKeyPress(int value) {
		speTimeoutAfterFirstKeyPress = value;
	}

}
