/*
 * Preference page for RFC 3161 document timestamping. It shows the inherited include-timestamp
 * control in a scrolled one-column panel. Its settings are kept in two places: general preferences
 * go through the registered RFC3161DocumentTimestampCreatorFactory and wizard preferences through
 * the RFC3161DocumentTimestampCreatorWizardFactory. Both are looked up by ID on every call rather
 * than cached.
 */
package com.rentatix.security.method.rfc3161.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.timestamp.ui.CommonDocumentTimestampPreferencesPage;
import com.rentatix.security.method.rfc3161.RFC3161DocumentTimestampCreatorFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;

import org.eclipse.swt.widgets.Composite;

public class RFC3161DocumentTimestampCreatorPreferencePage extends
    CommonDocumentTimestampPreferencesPage {
    private final static IMessageBundle Msg = PACKAGE.Messages;

    public final static String PREF_ARGS = "args";

    public RFC3161DocumentTimestampCreatorPreferencePage() {
        super(
                Msg.getString("RFC3161DocumentTimestampCreatorPreferencePage.title"));
    }

    public void createControl(Composite parent) {
        Composite content = createControlScrolledPanel(parent, 1);
        // Dialog units are computed from the content panel before any control is created, so the
        // size conversions used when the controls are built rely on that panel's font.
        initializeDialogUnits(content);
        createIncludeTimestamp(content);
    }

    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        return myFactory();
    }

    @Override
    protected IPreferencesSupport getWizardPreferencesSupport() {
        return myWizardFactory();
    }

    private RFC3161DocumentTimestampCreatorFactory myFactory() {
        // The cast fails with a ClassCastException if a different kind of factory is registered
        // under this ID.
        return (RFC3161DocumentTimestampCreatorFactory) Outlet.get()
                .lookupFactory(RFC3161DocumentTimestampCreatorFactory.ID);
    }

    private RFC3161DocumentTimestampCreatorWizardFactory myWizardFactory() {
        // Like myFactory, this depends on the wizard factory registered under the ID having
        // exactly this type.
        return (RFC3161DocumentTimestampCreatorWizardFactory) WizardTools
                .lookupWizardFactory(RFC3161DocumentTimestampCreatorWizardFactory.ID);
    }

}
