/*
 * Creates a SmartcardDigestSignerWizard from the given arguments and ties it to
 * SmartcardDigestSignerFactory through its ID.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardDigestSignerWizardFactory extends CommonWizardFactory {

    public static final String ID = SmartcardDigestSignerWizardFactory.class.getName();

    /**
     * The argument key that the wizard reads to decide which sign application class its
     * certificate page offers.
     */
    public static final String PREF_DISPLAY_ONLY_QSIGN_CERT = "displayOnlyQSignCert";

    @Override
    protected IWizard basicCreateInstance(IArgs context) {
        return new SmartcardDigestSignerWizard(this, context);
    }

    public String getTargetFactoryId() {
        return SmartcardDigestSignerFactory.ID;
    }

}
