/*
 * Holds the X.509 download settings, namely an LDAP server list and three flags, and keeps them in
 * step with a preferences node. The constructor publishes the newest instance through the static
 * get, which the preferences page reads. install restores the values from preferences after
 * construction, and uninstall stores them before destruction. The server list is kept as one large
 * string value that LDAPServerList.store writes and restore reads back.
 */
package com.rentatix.security.x509download;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class X509DownloadEnvironment implements IPreferencesSupport,
        IPreferencesSyncher {

    private static final IMessageBundle Msg = PACKAGE.Messages;
    /**
     * Set by each constructor call, so get returns the last instance built, or null before any
     * exists.
     */
    private static X509DownloadEnvironment ACTIVE;

    public static X509DownloadEnvironment get() {
        return ACTIVE;
    }

    public static final String PREF_DOWNLOAD_CERTIFICATES = "downloadCertificates";
    public static final String PREF_DOWNLOAD_CRLS = "downloadCRLs";
    public static final String PREF_LDAP_SERVERS = "ldapServers";
    public static final String PREF_STORE_DOWNLOADED_CERTIFICATES = "storeDownloadedCertificates";

    private IPreferences preferences;

    private boolean downloadCertificates;
    private boolean downloadCRLs;
    private LDAPServerList ldapServers = new LDAPServerList();
    private LDAPBasedX509Provider provider;
    private boolean storeDownloadedCertificates;

    public X509DownloadEnvironment() {
        ACTIVE = this;
    }

    /**
     * Puts a default of false for all three flags into the node's "DEFAULT" view. The server list
     * gets no default.
     */
    protected IPreferences createPreferences() {
        String nodename = getPreferencesName();
        IPreferences node = PreferencesFactory.get().getRoot().node(nodename);
        preferencesInit(node.restrict("DEFAULT"));
        return node;
    }

    /**
     * @return The environments ldapServers.
     */
    public LDAPServerList getLDAPServerList() {
        return ldapServers;
    }

    @Override
    public final IPreferences getPreferences() {
        // The node is created on first use and then reused for each restore and store.
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    protected String getPreferencesName() {
        return "com.rentatix.prefs.security.common/x509download";
    }

    /**
     * Built once over ldapServers. That field is never reassigned here, so the provider keeps the
     * same list object that restore and setEntries update.
     */
    public synchronized LDAPBasedX509Provider getProvider() {
        if (provider == null) {
            provider = new LDAPBasedX509Provider(getLDAPServerList());
        }
        return provider;
    }

    @PostConstruct
    public void install() {
        preferencesRestore();
    }

    public boolean isDownloadCertificates() {
        return downloadCertificates;
    }

    public boolean isDownloadCRLs() {
        return downloadCRLs;
    }

    public boolean isStoreDownloadedCertificates() {
        return storeDownloadedCertificates;
    }

    protected void preferencesInit(IPreferences aPreferences) {
        aPreferences.putBoolean(PREF_DOWNLOAD_CERTIFICATES, false);
        aPreferences.putBoolean(PREF_STORE_DOWNLOADED_CERTIFICATES, false);
        aPreferences.putBoolean(PREF_DOWNLOAD_CRLS, false);
    }

    @Override
    public void preferencesRestore() {
        IPreferences node = getPreferences();
        restoreLdapServers(node);
        // Keys that are missing read as false, matching the defaults from preferencesInit.
        downloadCertificates = node.getBoolean(PREF_DOWNLOAD_CERTIFICATES, false);
        storeDownloadedCertificates = node.getBoolean(PREF_STORE_DOWNLOADED_CERTIFICATES, false);
        downloadCRLs = node.getBoolean(PREF_DOWNLOAD_CRLS, false);
    }

    @Override
    public void preferencesStore() {
        IPreferences node = getPreferences();
        storeLdapServers(node);
        node.putBoolean(PREF_DOWNLOAD_CERTIFICATES, isDownloadCertificates());
        node.putBoolean(PREF_STORE_DOWNLOADED_CERTIFICATES, isStoreDownloadedCertificates());
        node.putBoolean(PREF_DOWNLOAD_CRLS, isDownloadCRLs());
    }

    protected void restoreLdapServers(IPreferences node) {
        // A null result means no list was ever stored, and the current list stays as it is. A read
        // error is printed and does not stop the flags from being restored.
        String serversString = PreferencesTools.getLarge(node, PREF_LDAP_SERVERS, null);
        if (serversString != null) {
            try {
                ldapServers.restore(new StringReader(serversString));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDownloadCertificates(boolean downloadCertificates) {
        this.downloadCertificates = downloadCertificates;
    }

    public void setDownloadCRLs(boolean downloadCRLs) {
        this.downloadCRLs = downloadCRLs;
    }

    public void setStoreDownloadedCertificates(boolean storeDownloadedCertificates) {
        this.storeDownloadedCertificates = storeDownloadedCertificates;
    }

    protected void storeLdapServers(IPreferences node) {
        try {
            StringWriter sw = new StringWriter();
            ldapServers.store(sw);
            // The value is written only after store succeeds, so on an IOException the previously
            // stored list stays in the node.
            PreferencesTools.putLarge(node, PREF_LDAP_SERVERS, sw.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @PreDestroy
    public void uninstall() {
        // Saves the current settings to preferences before the environment is destroyed.
        preferencesStore();
    }
}
