package de.obvara.security.keystore.environment;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The process global keystore environment configuration/preferences.
 * <p>
 * Default values are managed using commons {@link IPreferences}.
 * <p>
 * These preferences are shared throughout the complete virtual machine using a
 * singleton instance.
 * 
 */
public class KeystoreEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	public final static String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	private static KeystoreEnvironment ACTIVE;

	public static KeystoreEnvironment get() {
		return ACTIVE;
	}

	protected static void set(KeystoreEnvironment environment) {
		ACTIVE = environment;
	}

	/**
	 * The currently used default hash algorithm. Defaults to "SHA512".
	 */
	private String signatureHashAlgorithm;

	private IPreferences preferences;

	/**
	 * The new instance is registered in the static {@link #ACTIVE} field.
	 */
	public KeystoreEnvironment() {
		super();
		// Registration happens before install(), so an instance that fails during restore is
		// already the active one; each new instance replaces the previous one.
		KeystoreEnvironment.set(this);
		install();
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		// Defaults go into the restricted "DEFAULT" view, so a get on this node returns "SHA512"
		// until preferencesStore writes an explicit value.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.preferences.IPreferencesSupport#getPreferences()
	 */
	final public IPreferences getPreferences() {
		// Lazy creation without synchronization; concurrent first calls may each build the node.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.keystore";
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	protected void install() {
		preferencesRestore();
	}

	/**
	 * Initialize the preferences to be used by default
	 * 
	 * @param preferences
	 *            The {@link IPreferences} instance to store the preferences.
	 */
	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA512");
	}

	/**
	 * Restore the preferences.
	 * 
	 * @see #preferencesStore()
	 */
	public void preferencesRestore() {
		// The stored value is used when present; otherwise the current field value is kept, which
		// is null on first construction because field initializers run before the constructor.
		setSignatureHashAlgorithm(getPreferences().get(
				PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm()));
	}

	/**
	 * Store the preferences. This method must be called explicitly.
	 * 
	 * @see #preferencesInit(IPreferences)
	 */
	public void preferencesStore() {
		// Writes the current field value; a null algorithm is passed through unchanged.
		getPreferences().put(PREF_SIGNATURE_HASH_ALGORITHM,
				getSignatureHashAlgorithm());
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

}
