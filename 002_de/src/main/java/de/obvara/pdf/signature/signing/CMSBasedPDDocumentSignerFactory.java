/*
 * Builds a PDF document signer for CMS-based signatures from an argument set. basicCreateInstance
 * gets a PKCS7 signer from createCMSSigner and passes it, with a digester, to the subclass's
 * createEncoder. It wraps the encoder in a PDDocumentSigner that takes additional info from the
 * args. The result is returned inside a BlockingPDDocumentSigner that carries an appearance
 * creator.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.cms.signature.CMSSignerTools;
import de.obvara.security.method.pdf.signature.IPDDocumentSignatureEncoder;
import de.obvara.security.method.pdf.signature.PDDocumentSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerTools;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.security.method.pkcs7.signing.PKCS7Signer;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CMSBasedPDDocumentSignerFactory extends
		CommonPDDocumentSignerFactory {

	protected CMSBasedPDDocumentSignerFactory() {
		super();
	}

	@Override
	protected BlockingPDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// Create encoder
		IPKCS7Signer cmsSigner = createCMSSigner(args);
		// The digester is looked up from the args, with "SHA256" passed to the lookup alongside
		// them.
		IPDDocumentSignatureEncoder encoder = createEncoder(
				PDDocumentSignerTools.getDigester(args, "SHA256"), cmsSigner);
		// Create signer
		PDDocumentSigner signer = new PDDocumentSigner(encoder);
		// Prepare PDDocumentSigner
		signer.setAdditionalInfoSet(PDDocumentSignerTools
				.getAdditionalInfoSet(args));
		IAppearanceCreator appearanceCreator = PDDocumentSignerTools
				.getAppearanceCreator(args);
		// When the args hold no appearance creator, a certificate-based one is built from the CMS
		// signer's digest signer.
		if (appearanceCreator == null) {
			appearanceCreator = PDDocumentSignerTools
					.createCertificateAppearanceCreator(cmsSigner.getDigestSigner());
		}
		BlockingPDDocumentSigner result = new BlockingPDDocumentSigner(signer);
		result.setAppearanceCreator(appearanceCreator);
		return result;
	}

	protected IPKCS7Signer createCMSSigner(IArgs args)
			throws ObjectCreationException {
		ISigner signer = CMSSignerTools.getSigner(args);
		return new PKCS7Signer(signer);
	}

	abstract protected IPDDocumentSignatureEncoder createEncoder(
			IDigester digester, IPKCS7Signer cmsSigner);

}
