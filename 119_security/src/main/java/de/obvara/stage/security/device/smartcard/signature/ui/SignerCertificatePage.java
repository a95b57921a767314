/*
 * A wizard page that lists the card-holder certificates of the active smartcard sign application
 * and lets the user pick the signer. When the monitored card application changes,
 * updateDisplayedState records the hash algorithm names it supports. Each list selection then
 * checks the configured hash algorithm, the certificate's signature algorithm and its validity
 * period against the current policy, and adds the results to the wizard. On commit, the chosen
 * certificate is written into the args as a signerIdentifier selector, together with its attribute
 * certificates. Sorting moves the first non-repudiation certificate to the top.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.validation.IValidationResult;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SignerCertificatePage extends CardHolderCertificatePage<ISignApplication> {

	final private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This is set only in updateDisplayedState and is null while no card application is active.
	 */
	private Collection<String> supportedDigestAlgorithms;

	public SignerCertificatePage(Class<? extends ISignApplication> applicationClass) {
		// The cast only adjusts the generic type to the one the superclass constructor takes; it
		// is unchecked and does nothing at run time.
		super("SignerCertificatePage", (Class<ISignApplication>) applicationClass);
		setTitle(Msg.getString("SignerCertificatePage.Title"));
		setDescription(Msg.getString("SignerCertificatePage.Description"));
	}

	protected void checkForWeakAlgorithm() {
		// Earlier warnings are cleared first, so a new selection never shows results left from the
		// previous certificate; with nothing selected, the page ends up with no warnings.
		getWizard().clearWarnings();
		ICardHolderCertificate certificate = getSelectedCertificate();
		if (certificate == null) {
			return;
		}
		// The hash name comes from the args with null as the default, and is matched against the
		// card's supported names, which may be null here.
		String hashAlgorithmName = DigestTools.getSupportedHashAlgorithmName(DigestTools.getHashAlgorithmName(getArgs(), null),
				supportedDigestAlgorithms);
		CommonPKIProfile policy = SignatureEnvironment.get().getPolicy();
		IValidationResult result = AlgorithmTools.checkForWeakHashAlgorithm(policy, hashAlgorithmName);
		getWizard().addValidationResult(result);
		result = AlgorithmTools.checkForWeakSignatureAlgorithm(policy, certificate);
		getWizard().addValidationResult(result);
		// check certificate for general signing validation
		result = new CertificatePeriodValidator().validate(certificate);
		getWizard().addValidationResult(result);
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString("SignerCertificatePage.NoCertificatesAvailable");
	}

	public boolean isPageComplete() {
		if (getSelectedCertificate() != null) {
			return true;
		}
		// nothing selected - a signer may already be given in the args
		return getArgs().get("signerIdentifier") != null;
	}

	@Override
	protected void onListElementSelected(SelectEvent event) {
		// Warnings are recomputed on every selection, before the superclass handles the event.
		checkForWeakAlgorithm();
		super.onListElementSelected(event);
	}

	@Override
	protected boolean pageCommit() {
		// This stays null when nothing is selected, and that null is still put into the args under
		// addOnAttributeCertificates after a successful commit.
		Set addOnAttributeCertificates = null;
		ICardHolderCertificate selectedCertificate = getSelectedCertificate();
		if (selectedCertificate != null) {
			addOnAttributeCertificates = selectedCertificate.getAttributeCertificates();
		}
		if (super.pageCommit()) {
			IArgs args = getArgs();
			// Written only after the superclass commit succeeds; a signerIdentifier already in the
			// args is kept when no certificate is selected.
			if (selectedCertificate != null) {
				args.put("signerIdentifier", X509CertificateSelector.createFrom(selectedCertificate));
			}
			args.put("addOnAttributeCertificates", addOnAttributeCertificates);
			return true;
		}
		// If the superclass commit fails, neither args key is written.
		return false;
	}

	@Override
	protected void sortCertificates(List<ICardHolderCertificate> certificates) {
		// try to find a nonRepudation certificate
		for (int i = 0; i < certificates.size(); i++) {
			ICardHolderCertificate certificate = certificates.get(i);
			if (certificate.getCertificateUsage().isSignatureWithNonRepudiation()) {
				certificates.remove(i);
				certificates.add(0, certificate);
				break;
			}
		}
	}

	@Override
	protected void updateDisplayedState(ActiveCardApplicationMonitor.State state) {
		super.updateDisplayedState(state);
		// The monitored application is assumed to be an ISignApplication; null means no card
		// application is active.
		ISignApplication activeCardApplication = (ISignApplication) state.getActiveCardApplication();
		if (activeCardApplication != null) {
			supportedDigestAlgorithms = activeCardApplication.getSupportedHashAlgorithmNames();
		} else {
			supportedDigestAlgorithms = null;
		}
	}

}
