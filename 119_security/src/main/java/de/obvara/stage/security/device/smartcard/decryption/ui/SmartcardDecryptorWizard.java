/*
 * Wizard for smartcard decryption. On start it adds the certificate page and searches for the
 * first decrypt application whose certificate passes the filter given under "certificateFilter".
 * When there is a match, the certificate, its terminal name and its subject label are stored in
 * the args before the page is shown, which completes the page and feeds the summary. Without a
 * match, the page is forced visible.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class SmartcardDecryptorWizard extends CommonWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SmartcardDecryptorWizard(IWizardFactory wizardFactory, IArgs args) {
		super(wizardFactory, args);
	}

	protected void addSmartcardPage() {
		DecryptorCertificatePage page = new DecryptorCertificatePage();
		addPage(page);
		CardHolderCertificateDetector finder = new CardHolderCertificateDetector(
				IDecryptApplication.class);
		finder.setCertificateFilter(getCertificateFilter());
		// Only the first match is used, even if several cards or certificates pass the filter.
		CardHolderCertificateDetector.Result match = (CardHolderCertificateDetector.Result) finder
				.findFirst();
		if (match == null) {
			// no matching certificate found - show the page anyway
			page.setShowAnyway(true);
		} else {
			// This stores the card-holder certificate object itself, while the page stores an X509
			// selector under the same key when it commits.
			getArgs().put(
					"decryptorIdentifier", //$NON-NLS-1$
					match.getCardHolderCertificate());

			String terminalName = ((IDecryptApplication) match.getApplication())
					.getCard().getCardTerminal().getName();
			getArgs().put("cardTerminal", //$NON-NLS-1$
					terminalName);

			getArgs().put("certificateSubjectName", //$NON-NLS-1$
					CertificateTools.getSubjectLabel(match
							.getCardHolderCertificate()));
		}
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.basicGetSummary());
		// Adds a blank line only after inherited summary text, so an empty base summary does not
		// start with blank lines.
		if (sb.length() > 0) {
			sb.append("\n\n"); //$NON-NLS-1$
		}
		String cardTerminal = (String) getArgs().get(
				"cardTerminal"); //$NON-NLS-1$

		sb.append(Msg.getString("SmartcardDecryptorWizard.SummaryLabelCardReader")); //$NON-NLS-1$
		sb.append(' ');
		sb.append(cardTerminal);
		sb.append(StringTools.LS);

		sb.append(Msg.getString("SmartcardDecryptorWizard.SummaryLabelCertificate")); //$NON-NLS-1$
		sb.append(' ');
		sb.append((String) getArgs().get(
				"certificateSubjectName")); //$NON-NLS-1$

		return sb.toString();
	}

	@Override
	protected void basicStart() {
		// The base start runs first; the page is then added and detection completes, all within
		// this call.
		super.basicStart();

		// add the "smartcard" page to select certificate and reader
		addSmartcardPage();
	}

	protected IX509CertificateFilter getCertificateFilter() {
		// When the "certificateFilter" arg is absent, AllCertificateFilter.UNIQUE is used; the
		// page and the detector both read the filter through this method.
		return (IX509CertificateFilter) ArgTools.getObject(getArgs(),
				"certificateFilter", //$NON-NLS-1$
				AllCertificateFilter.UNIQUE);
	}

}
