/*
 * Wizard page for choosing the card-holder certificate used for decryption. It lists only the
 * certificates that pass the owning wizard's filter. On commit, the selection is stored in the
 * args under "decryptorIdentifier" as an X509 selector. The page counts as complete when a
 * certificate is selected or that key already holds a value. The wizard can force the page to be
 * shown; otherwise the base page decides whether to skip it.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The page to choose the smartcard decryption certificate.
 */
public class DecryptorCertificatePage
		extends
			CardHolderCertificatePage<IDecryptApplication> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean showAnyway;

	public DecryptorCertificatePage() {
		super("DecryptorCertificatePage", //$NON-NLS-1$
				IDecryptApplication.class);
		setTitle(Msg.getString("DecryptorCertificatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("DecryptorCertificatePage.Description")); //$NON-NLS-1$		
	}

	@Override
	public void createControl(Composite parent) {
		setShowFooter(true);
		super.createControl(parent);
	}

	public IX509CertificateFilter getCertificateFilter() {
		// This cast requires the page to be hosted by a SmartcardDecryptorWizard; any other wizard
		// makes it throw ClassCastException.
		return ((SmartcardDecryptorWizard) getWizard()).getCertificateFilter();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString("DecryptorCertificatePage.NoCertificateMatch"); //$NON-NLS-1$
	}

	public String getSkipPageLabel() {
		return Msg.getString("DecryptorCertificatePage.HidePage"); //$NON-NLS-1$
	}

	public boolean isPageComplete() {
		if (getSelectedCertificate() != null) {
			return true;
		}
		// With no selection, a value stored earlier, such as the match the wizard records at
		// start, still lets the wizard finish.
		return getArgs().get("decryptorIdentifier") != null; //$NON-NLS-1$
	}

	public boolean isShowAnyway() {
		return showAnyway;
	}

	@Override
	public boolean isSkipPage() {
		// The wizard sets this flag when its detector found no matching certificate, which
		// overrides the base page's skip logic.
		if (isShowAnyway()) {
			return false;
		}
		return super.isSkipPage();
	}

	public boolean mayBeSkipped() {
		return true;
	}

	/**
	 * Store a selector for the chosen certificate in the args.
	 */
	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			IArgs args = getArgs();
			ICardHolderCertificate certificate = getSelectedCertificate();
			if (certificate != null) {
				args.put(
						"decryptorIdentifier", //$NON-NLS-1$
						X509CertificateSelector.createFrom(certificate));
			} else {
				// Clearing the key matters: a stale value would otherwise keep isPageComplete true
				// with nothing selected.
				args.put(
						"decryptorIdentifier", //$NON-NLS-1$
						null);
			}
			return true;
		}
		return false;
	}

	public void setShowAnyway(boolean showAnyway) {
		this.showAnyway = showAnyway;
	}

	@Override
	protected void syncCertificateList(List<ICardHolderCertificate> certificates,
			String message) {
		if (certificates.isEmpty()) {
			// nothing to filter, keep the given message
			super.syncCertificateList(certificates, message);
		} else {
			// Filtering can leave nothing, so the page's own no-match message replaces the
			// caller's; an empty input keeps the caller's message, which explains the real cause.
			super.syncCertificateList(CertificateTools.filterCertificates(
					certificates, getCertificateFilter()),
					getNoCredentialsMessage());
		}
	}

}
