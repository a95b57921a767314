/*
 * Preference page that edits a stored list of certificates using a CertificateSelectionControl.
 * The list is kept under the key "recipients" in the "args" child of the page's preferences, as a
 * serialized list of certificate selectors. createControl restores it by looking up each selector
 * in the certificate provider. pageCommit turns every chosen certificate into a selector and
 * writes the serialized list back.
 */
package com.rentatix.security.device.keystore.encryption.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class CertificateSelectionPreferencePage extends CommonPreferencesPage {

    private static ILogger Log = PACKAGE.Log;

    private final static IMessageBundle Msg = PACKAGE.Messages;

    private CertificateSelectionControl certificateSelectionControl;

    public CertificateSelectionPreferencePage() {
        super(
                Msg.getString("CertificateSelectionPreferencePage.Title")); //$NON-NLS-1$
    }

    /**
     * The control's widgets must exist before setEnabledCertificates, which refreshes them.
     */
    @Override
    public void createControl(Composite parent) {
        certificateSelectionControl = new CertificateSelectionControl();
        setControl(certificateSelectionControl.createPageContentControl(parent));
        certificateSelectionControl.setEnabledCertificates(getListEnabled());
    }

    /**
     * A missing or empty value gives an immutable empty list. Each selector may match zero or more
     * certificates, and all of them are added; the control removes duplicates later. On an
     * IOException the failure is logged and the certificates collected so far are returned.
     */
    protected java.util.List<IX509Certificate> getListEnabled() {
        String serialized = getPreferencesArgs().get("recipients");
        if (StringTools.isEmpty(serialized)) {
            return Collections.emptyList();
        }
        java.util.List<IX509Certificate> result = new ArrayList<IX509Certificate>();
        try {
            X509CertificateSelectorSerializer selectorSerializer = new X509CertificateSelectorSerializer();
            java.util.List<IX509CertificateSelector> selectors = selectorSerializer
                    .deserializeList(serialized);
            ICertificateProvider provider = CertificateProvider.get();
            for (IX509CertificateSelector selector : selectors) {
                result.addAll(ListTools.toList(provider
                        .lookupCertificates(selector)));
            }
        } catch (IOException e) {
            Log.log(Level.WARN, "Unable to restore certificates.", e); //$NON-NLS-1$
        }
        return result;
    }

    protected IPreferences getPreferencesArgs() {
        return getPreferences().node("args");
    }

    /**
     * Preferences come from the factory registered under KeyStoreEncryptorWizardFactory.ID, which
     * must implement IPreferencesSupport or the cast fails.
     */
    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        return (IPreferencesSupport) Outlet.get().lookupFactory(
                KeyStoreEncryptorWizardFactory.ID);
    }

    /**
     * Writes the chosen certificates as selectors, even when the list is empty. If serialization
     * fails, the error is logged, the stored value stays as it was, and the base commit still
     * runs.
     */
    @Override
    protected boolean pageCommit() {
        java.util.List<IX509CertificateSelector> selectors = new ArrayList<IX509CertificateSelector>();
        for (IX509Certificate cert : certificateSelectionControl.getListEnabled()) {
            selectors.add(X509CertificateSelector.createFrom(cert));
        }
        X509CertificateSelectorSerializer selectorSerializer = new X509CertificateSelectorSerializer();
        try {
            String serialized = selectorSerializer.serialize(selectors);
            getPreferencesArgs().put("recipients", serialized);
        } catch (IOException e) {
            Log.log(Level.WARN, "Unable to serialize selector.", e); //$NON-NLS-1$
        }
        return super.pageCommit();
    }

}
