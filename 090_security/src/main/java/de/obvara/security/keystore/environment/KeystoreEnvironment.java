/*
 * Holds the signature hash algorithm setting for keystore handling in a single instance backed by
 * a preferences node. On install the value is read from preferences, and preferencesStore writes
 * the field back to the same key. The node is created on first access, and its defaults are seeded
 * at that point.
 */
package de.obvara.security.keystore.environment;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

/**
 * The global context for keystore management.
 * 
 */
@SingletonProvider
public class KeystoreEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Preference key for the signature hash algorithm.
	 */
	public static final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm";

	public static KeystoreEnvironment get() {
		// Looks up the instance through the service locator instead of constructing one, so
		// callers share one state.
		return ServiceLocator.get().get(KeystoreEnvironment.class);
	}

	private String signatureHashAlgorithm;

	private IPreferences preferences;

	/**
	 * Create the preferences node and initialize its defaults.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		// Defaults are written into the node's "DEFAULT" restriction, not into the node itself,
		// before the node is returned.
		IPreferences defaultPreferences = result.restrict("DEFAULT"); //$NON-NLS-1$
		preferencesInit(defaultPreferences);
		return result;
	}

	@Override
	public final IPreferences getPreferences() {
		// Created only on the first call, so the defaults are seeded once per instance.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.keystore"; //$NON-NLS-1$
	}

	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	@PostConstruct
	public void install() {
		preferencesRestore();
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM, "SHA-512"); //$NON-NLS-1$
	}

	@Override
	public void preferencesRestore() {
		IPreferences prefs = getPreferences();
		// The fallback is the current field value, so a missing key leaves the field unchanged.
		setSignatureHashAlgorithm(prefs.get(PREF_SIGNATURE_HASH_ALGORITHM,
				getSignatureHashAlgorithm()));
	}

	@Override
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.put(PREF_SIGNATURE_HASH_ALGORITHM,
				getSignatureHashAlgorithm());
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		this.signatureHashAlgorithm = signatureHashAlgorithm;
	}
}
