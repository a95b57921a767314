/*
 * Holds the application's security settings: a preferences node, the trust repository loaded from
 * class-path trust stores, and the global certificate provider registry. Each constructed instance
 * replaces the static ACTIVE one returned by get(). After construction, install restores stored
 * key passwords into the platform-level SecurityEnvironment, builds the trust repository, and
 * installs a DeferredCertificateProviderRegistry that holds the repository's root certificates.
 * Before destruction, uninstall calls preferencesStore. Preferences are created lazily on the
 * first getPreferences call, with defaults written to their DEFAULT scope.
 */
package com.rentatix.security.environment;

import de.obvara.security.certificate.trustrepository.ITrustRepository;
import de.obvara.security.certificate.provider.CertificateProviderRegistry;
import de.obvara.security.certificate.trustrepository.DefaultTrustRepository;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class SecurityEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * The active instance
	 */
	private static SecurityEnvironment ACTIVE;

	public static final String DEFAULT_SKIP_WIZARD_PAGES = "";
	public static final String PREF_SKIP_WIZARD_PAGES = "skip_wizard_pages";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Returns the most recently constructed instance, or null if none has been constructed yet.
	 */
	public static SecurityEnvironment get() {
		return ACTIVE;
	}

	/**
	 * The preferences
	 */
	private IPreferences preferences;

	/**
	 * The trust repository
	 */
	private ITrustRepository trustRepository;

	public SecurityEnvironment() {
		super();
		ACTIVE = this;
	}

	/**
	 * Looks up the node named by getPreferencesName under the preferences root and writes defaults
	 * into its DEFAULT restriction through preferencesInit. Subclasses can override either the
	 * name or the defaults.
	 */
	protected IPreferences createPreferences() {
		String nodeName = getPreferencesName();
		IPreferences result = PreferencesFactory.get().getRoot()
				.node(nodeName);
		preferencesInit(result.restrict("DEFAULT"));
		return result;
	}

	@Override
	public final IPreferences getPreferences() {
		// Created on first use; during install this is first reached through preferencesRestore.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.common";
	}

	/**
	 * Provides the trust repository
	 * 
	 * @return The trust repository
	 */
	public ITrustRepository getTrustRepository() {
		return trustRepository;
	}

	@PostConstruct
	public void install() {
		// preferences
		preferencesRestore();

		// trust stores are loaded via the class loader
		ClassLoaderResourceLocator tdl = new ClassLoaderResourceLocator(getClass().getClassLoader(), "truststores");
		// init is called only after the keystore location has been set to the 'truststores'
		// class-path locator.
		DefaultTrustRepository repository = new DefaultTrustRepository();
		repository.setKeystoresDir(tdl);
		repository.init();
		trustRepository = repository;

		// Replaces the global registry with a fresh deferred registry and adds the repository's
		// root certificates to it as a provider. Later lookups also pull in the extension-point
		// providers.
		CertificateProviderRegistry.set(new DeferredCertificateProviderRegistry());
		CertificateProviderRegistry.get().registerCertificateProvider(trustRepository.getRootCertificates());
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_SKIP_WIZARD_PAGES, DEFAULT_SKIP_WIZARD_PAGES);
	}

	/**
	 * Restores the stored key passwords.
	 */
	@Override
	public void preferencesRestore() {
		IPreferences pwSettings = getPreferences().node("keypasswords");
		try {
			// Each child of the 'keypasswords' node is one entry with an 'identity' key and a
			// stored 'password' secret; a missing password is passed on as Secret.EMPTY. Any
			// exception stops the loop, so entries after a failing one are not restored, and the
			// exception is logged as a warning.
			String[] childrenNames = pwSettings.childrenNames();
			for (int i = 0; i < childrenNames.length; i++) {
				IPreferences pwEntry = pwSettings.node(childrenNames[i]);
				String identity = pwEntry.get("identity");
				Secret password = PreferencesTools.getSecret(pwEntry, "password", Secret.EMPTY);
				// The target is the platform-level SecurityEnvironment, a different class with the
				// same simple name.
				de.obvara.security.environment.SecurityEnvironment.get().setSecret(identity, password, true);
			}
		} catch (Exception e) {
			Log.log(Level.WARN, "could not read key passwords", e);
		}
	}

	@Override
	public void preferencesStore() {
		// Only makes sure the preferences node exists; nothing is written back here.
		getPreferences();
	}

	@PreDestroy
	public void uninstall() {
		preferencesStore();
	}
}
