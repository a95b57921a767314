/*
 * A signer setup wizard that extends the common signer wizard with a signer certificate page and
 * an attribute certificate page. The pages are added in that order after the inherited start. The
 * summary extends the inherited text with the card reader and certificate subject, both read from
 * the wizard arguments.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.AttributeCertificatePage;
import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class SmartcardDigestSignerWizard extends CommonStageSignerWizard {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    public SmartcardDigestSignerWizard(IWizardFactory factory, IArgs args) {
        super(factory, args);
    }

    protected void addAttributeCertificatePage() {
        addPage(new AttributeCertificatePage(AttributeCertificatePage.NAME));
    }

    /**
     * The display-only-QSign argument defaults to true, so only IQSignApplication certificates are
     * offered unless it is set to false. When false, any ISignApplication is offered.
     */
    protected void addSmartcardPage() {
        Class<? extends ISignApplication> clazz;
        if (ArgTools.getBool(getArgs(),
                SmartcardDigestSignerWizardFactory.PREF_DISPLAY_ONLY_QSIGN_CERT,
                true)) {
            clazz = IQSignApplication.class;
        } else {
            clazz = ISignApplication.class;
        }
        SignerCertificatePage page = new SignerCertificatePage(clazz);
        addPage(page);
    }

    @Override
    protected String basicGetSummary() {
        // The inherited summary comes first, followed by a blank line only when it is non-empty.
        // Then come the reader and certificate lines, taken from the "cardTerminal" and
        // "certificateSubjectName" arguments. A missing argument appends the text "null".
        StringBuilder message = new StringBuilder();
        message.append(super.basicGetSummary());
        if (message.length() > 0) {
            message.append("\n\n");
        }
        String terminal = (String) getArgs().get("cardTerminal");
        message.append(Msg.getString("SmartcardDigestSignerWizard.SummaryLabelCardReader")); //$NON-NLS-1$
        message.append(' ');
        message.append(terminal);
        message.append(StringTools.LS);

        message.append(Msg.getString("SmartcardDigestSignerWizard.SummaryLabelCertificate")); //$NON-NLS-1$

        message.append(' ');
        message.append((String)getArgs().get("certificateSubjectName"));
        return message.toString();
    }

    @Override
    protected void basicStart() {
        // The inherited start runs first, so these pages follow the base wizard's own pages.
        super.basicStart();
        addSmartcardPage();
        addAttributeCertificatePage();
    }

}
