/*
 * Base wizard for stage-signing options. It sets a default image name and resolves the signer's
 * certificate from the "signerIdentifier" wizard arg through the identity certificate provider.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The wizard that allows choosing options for a stage result
 *
 */
abstract public class CommonStageSignerWizard extends CommonWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/quill";

	public CommonStageSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}
	
	/**
	 * 
	 * @return The certificate of the signer
	 */
	public IX509PublicKeyCertificate getSignerCertificate() throws ObjectCreationException {
		// A lookup failure surfaces as ObjectCreationException, and a certificate that is not an
		// IX509PublicKeyCertificate fails the cast with ClassCastException.
		return (IX509PublicKeyCertificate) CertificateProviderTools.getCertificate(
				getArgs(), 
				"signerIdentifier", 
				IdCertificateProvider.get());
	}
}
