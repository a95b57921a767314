/*
 * Preference page for PDF timestamps whose only control is the include-timestamp option, placed on
 * a one-column scrolled panel. Its settings are read through two sources: the creator factory
 * found by ID through Outlet, and the wizard factory found by ID through WizardTools.
 */
package com.rentatix.security.method.pdf.timestamp.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.timestamp.ui.CommonDocumentTimestampPreferencesPage;
import com.rentatix.security.method.pdf.timestamp.PDFDocumentTimestampCreatorFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;

import org.eclipse.swt.widgets.Composite;

public class PDFDocumentTimestampCreatorPreferencePage extends CommonDocumentTimestampPreferencesPage {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    public static final String PREF_ARGS = "args";

    public PDFDocumentTimestampCreatorPreferencePage() {
        super(Msg.getString("PDFDocumentTimestampCreatorPreferencePage.title"));
    }

    public void createControl(Composite parent) {
        Composite comp = createControlScrolledPanel(parent, 1);
        // Dialog units are set up on the panel before the control that depends on them is created.
        initializeDialogUnits(comp);
        createIncludeTimestamp(comp);
    }

    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        return myFactory();
    }

    @Override
    protected IPreferencesSupport getWizardPreferencesSupport() {
        return myWizardFactory();
    }

    /**
     * The cast requires the factory registered under this ID to be a
     * PDFDocumentTimestampCreatorFactory.
     */
    private PDFDocumentTimestampCreatorFactory myFactory() {
        return (PDFDocumentTimestampCreatorFactory) Outlet.get().lookupFactory(PDFDocumentTimestampCreatorFactory.ID);
    }

    private PDFDocumentTimestampCreatorWizardFactory myWizardFactory() {
        return (PDFDocumentTimestampCreatorWizardFactory) WizardTools
                .lookupWizardFactory(PDFDocumentTimestampCreatorWizardFactory.ID);
    }
}
