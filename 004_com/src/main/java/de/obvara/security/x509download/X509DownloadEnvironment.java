/*
 * Holds process-wide settings for fetching certificates and CRLs from LDAP: three boolean switches
 * and a server list, all persisted under one preferences node. The most recently constructed
 * instance is what get returns, and ConfiguredCRLProvider checks isDownloadCRLs on it before each
 * CRL lookup. install runs after construction and restores the settings, and uninstall writes them
 * back. Setter changes therefore persist only when preferencesStore runs.
 */
package de.obvara.security.x509download;

import de.obvara.tools.component.Singleton;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Global settings for downloading certificates and CRLs from LDAP servers.
 */
@Singleton
public class X509DownloadEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Overwritten by each constructor call, so the newest instance is the active one. get returns
	 * null before any instance exists.
	 */
	private static X509DownloadEnvironment ACTIVE;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PREF_DOWNLOAD_CERTIFICATES = "downloadCertificates"; //$NON-NLS-1$
	public static final String PREF_DOWNLOAD_CRLS = "downloadCRLs"; //$NON-NLS-1$

	public static final String PREF_LDAP_SERVERS = "ldapServers"; //$NON-NLS-1$
	public static final String PREF_STORE_DOWNLOADED_CERTIFICATES = "storeDownloadedCertificates"; //$NON-NLS-1$

	public static X509DownloadEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Never reassigned. restore changes it in place, so the provider built from it keeps seeing
	 * the current servers.
	 */
	private LDAPServerList ldapServers = new LDAPServerList();

	private LDAPBasedX509Provider provider;

	private boolean storeDownloadedCertificates;

	private IPreferences preferences;

	private boolean downloadCertificates;

	private boolean downloadCRLs;

	public X509DownloadEnvironment() {
		ACTIVE = this;
	}

	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		// The DEFAULT-restricted view of the node receives the false defaults from preferencesInit
		// before the node is handed out.
		IPreferences defaultPreferences = result.restrict("DEFAULT"); //$NON-NLS-1$
		preferencesInit(defaultPreferences);
		return result;
	}

	/**
	 * @return the List
	 */
	public LDAPServerList getLDAPServerList() {
		return ldapServers;
	}

	@Override
	public final IPreferences getPreferences() {
		// Created once on first use. Because this method is final, subclasses change the node
		// through getPreferencesName or createPreferences instead.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.common/x509download"; //$NON-NLS-1$;
	}

	/**
	 * @return the provider
	 */
	public synchronized LDAPBasedX509Provider getProvider() {
		// Synchronized, so concurrent first calls build only one provider.
		if (provider == null) {
			provider = new LDAPBasedX509Provider(getLDAPServerList());
		}
		return provider;
	}

	/**
	 * Setup the instance, in particular restore common preferences.
	 */
	@PostConstruct
	public void install() {
		preferencesRestore();
	}

	/**
	 * @return the downloadCertificates
	 */
	public boolean isDownloadCertificates() {
		return downloadCertificates;
	}

	/**
	 * @return the downloadCRLs
	 */
	public boolean isDownloadCRLs() {
		return downloadCRLs;
	}
	
	/**
	 * @return the storeDownloadedCertificates
	 */
	public boolean isStoreDownloadedCertificates() {
		return storeDownloadedCertificates;
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.putBoolean(PREF_DOWNLOAD_CERTIFICATES, false);
		preferences.putBoolean(PREF_STORE_DOWNLOADED_CERTIFICATES, false);
		preferences.putBoolean(PREF_DOWNLOAD_CRLS, false);
	}

	/**
	 * Read the settings from the global preferences.
	 */
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		// Restoring servers merges them into the current list instead of replacing it.
		restoreLdapServers(preferences);
		downloadCertificates = preferences.getBoolean(
				PREF_DOWNLOAD_CERTIFICATES,
				false);
		storeDownloadedCertificates = preferences.getBoolean(
				PREF_STORE_DOWNLOADED_CERTIFICATES,
				false);
		downloadCRLs = preferences.getBoolean(PREF_DOWNLOAD_CRLS, false);
	}

	/**
	 * Store the settings in the global preferences.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		// Servers are written first. If that fails, only a stack trace is printed, and the three
		// switches are still stored.
		storeLdapServers(preferences);
		preferences.putBoolean(PREF_DOWNLOAD_CERTIFICATES,
				isDownloadCertificates());
		preferences.putBoolean(PREF_STORE_DOWNLOADED_CERTIFICATES,
				isStoreDownloadedCertificates());
		preferences.putBoolean(PREF_DOWNLOAD_CRLS, isDownloadCRLs());
	}

	protected void restoreLdapServers(IPreferences preferences) {
		String definition = PreferencesTools.getLarge(preferences,
				PREF_LDAP_SERVERS,
				null);
		// With no stored definition, the current server list is left unchanged.
		if (definition == null) {
			return;
		}
		try {
			// A parse failure prints the stack trace, and the entries read before the failure stay
			// in the list.
			ldapServers.restore(new StringReader(definition));
		} catch (IOException e) {
			// TODO exception handling.
			e.printStackTrace();
		}
	}

	/**
	 * @param downloadCertificates
	 *            the downloadCertificates to set
	 */
	public void setDownloadCertificates(boolean downloadCertificates) {
		this.downloadCertificates = downloadCertificates;
	}

	/**
	 * @param downloadCRLs
	 *            the downloadCRLs to set
	 */
	public void setDownloadCRLs(boolean downloadCRLs) {
		this.downloadCRLs = downloadCRLs;
	}

	/**
	 * @param storeDownloadedCertificates
	 *            the storeDownloadedCertificates to set
	 */
	public void setStoreDownloadedCertificates(
			boolean storeDownloadedCertificates) {
		this.storeDownloadedCertificates = storeDownloadedCertificates;
	}

	protected void storeLdapServers(IPreferences preferences) {
		try {
			StringWriter w = new StringWriter();
			ldapServers.store(w);
			String definition = w.toString();
			// The whole list is saved as one serialized string under PREF_LDAP_SERVERS, the form
			// that restoreLdapServers reads back.
			PreferencesTools
					.putLarge(preferences, PREF_LDAP_SERVERS, definition);
		} catch (IOException e) {
			// TODO exception handling.
			e.printStackTrace();
		}
	}

	/**
	 * Call teardown of the instance, in particular store common preferences.
	 */
	@PreDestroy
	public void uninstall() {
		// Persists the current switches and servers when the instance is torn down.
		preferencesStore();
	}

}
