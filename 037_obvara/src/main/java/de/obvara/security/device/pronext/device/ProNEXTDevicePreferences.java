/*
 * Holds the remote signature service endpoints and the signature hash algorithm as one shared
 * instance backed by a preferences node. Construction calls install, which runs
 * preferencesRestore. That first call makes getPreferences create the node and put the built-in
 * defaults into its "DEFAULT" restriction before any value is read. preferencesRestore copies each
 * key into its field, and preferencesStore writes the fields back to the node. The getters and
 * setters touch only the fields, so changes reach the node only through preferencesStore.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Support central access to the pronext base configuration (eid server urls, hash algorithm).
 * 
 */
public class ProNEXTDevicePreferences implements IPreferencesSupport, IPreferencesSyncher {

	public static final String PREF_IDPURL = "idpUrl";

	public static final String PREF_KEYMANAGERURL = "keyManagerUrl";

	public static final String PREF_SSAURL = "ssaUrl";

	public static final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	/**
	 * Built when the class is initialised, so its constructor already reads the preferences at
	 * that point; get always returns this instance.
	 */
	private static final ProNEXTDevicePreferences ACTIVE = new ProNEXTDevicePreferences();

	public static ProNEXTDevicePreferences get() {
		return ACTIVE;
	}

	/**
	 * Created lazily by getPreferences and then reused by every restore and store.
	 */
	private IPreferences preferences;

	private String idpUrl;

	private String keyManagerUrl;

	private String ssaUrl;

	private String signatureHashAlgorithm;

	public ProNEXTDevicePreferences() {
		install();
	}

	/**
	 * Runs during construction through install, as do getPreferencesName and preferencesInit, so
	 * subclass overrides take effect before the subclass constructor body.
	 */
	protected IPreferences createPreferences() {
		IPreferences preferences = PreferencesFactory.get().getRoot();
		preferences = preferences.node(getPreferencesName());
		// Defaults go into the "DEFAULT" restriction, not into the node itself, so stored values
		// are kept apart from them.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	public String getIdpUrl() {
		return idpUrl;
	}

	public String getKeyManagerUrl() {
		return keyManagerUrl;
	}

	/**
	 * Final, so every caller shares the same lazily created node.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.pronext";
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	public String getSsaUrl() {
		return ssaUrl;
	}

	protected void install() {
		preferencesRestore();
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_IDPURL, "https://login.remotesign.example/auth/realms/RemoteSignature");
		preferences.put(PREF_KEYMANAGERURL, "https://eid.remotesign.example/KeyManager");
		preferences.put(PREF_SSAURL, "https://eid.remotesign.example/ServerSigningApplication");
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA-512");
	}

	/**
	 * The current field value is the fallback for each key, and during construction every field is
	 * still null.
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		setIdpUrl(preferences.get(PREF_IDPURL, getIdpUrl()));
		setKeyManagerUrl(preferences.get(PREF_KEYMANAGERURL, getKeyManagerUrl()));
		setSsaUrl(preferences.get(PREF_SSAURL, getSsaUrl()));
		setSignatureHashAlgorithm(preferences.get(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm()));
	}

	/**
	 * Use this after the setters, because they only change the in-memory fields.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.put(PREF_IDPURL, getIdpUrl());
		preferences.put(PREF_KEYMANAGERURL, getKeyManagerUrl());
		preferences.put(PREF_SSAURL, getSsaUrl());
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm());
	}

	public void setIdpUrl(String idpUrl) {
		this.idpUrl = idpUrl;
	}

	public void setKeyManagerUrl(String keyManagerUrl) {
		this.keyManagerUrl = keyManagerUrl;
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}

	public void setSsaUrl(String ssaUrl) {
		this.ssaUrl = ssaUrl;
	}

}
