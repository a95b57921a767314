/*
 * Builds CMS-based PDF signers with a CAdES-detached encoder and a CMS signer from
 * CMSSignerFactoryPAdESEnhanced. Unless the requested revocation info depth is NONE, it then adds
 * a validation data extender as a finalizer to the created signer. That extender is configured
 * with the depth and with the revocation info type taken from the same args.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.security.method.pdf.validation.PDFValidationDataExtender;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.method.cms.signature.CMSSignerTools;
import de.obvara.security.method.pdf.signature.IPDDocumentSignatureEncoder;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * PAdES Baseline signatures configuration with extensions through validation
 * data.
 *
 */
public class DSFactoryPAdESEnhanced extends CMSBasedPDDocumentSignerFactory {

	private static DSFactoryPAdESEnhanced INSTANCE;

	public static DSFactoryPAdESEnhanced get() {
		if (INSTANCE == null) {
			new DSFactoryPAdESEnhanced();
		}
		return INSTANCE;
	}

	public DSFactoryPAdESEnhanced() {
		super();
		// Only exact instances of this class become INSTANCE, so constructing a subclass never
		// replaces the shared enhanced factory.
		if (getClass() == DSFactoryPAdESEnhanced.class) {
			INSTANCE = this;
		}
	}

	@Override
	protected BlockingPDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		BlockingPDDocumentSigner signer = super.basicCreateInstance(args);
		RevocationInfoDepth revocationInfoDepth = CMSSignerTools
				.getRevocationInfoDepth(args);
		// With depth NONE the signer is returned exactly as the base class built it, with no
		// extender added.
		if (revocationInfoDepth != RevocationInfoDepth.NONE) {
			// configure post processor adding validation data
			PDFValidationDataExtender vde = new PDFValidationDataExtender();
			vde.setValidationDataOptions(new ValidationDataOptions(
					revocationInfoDepth, CMSSignerTools.getRevocationInfoType(args)));
			signer.getSigner().addFinalizer(vde);
		}
		return signer;
	}

	@Override
	protected IPKCS7Signer createCMSSigner(final IArgs args)
			throws ObjectCreationException {
		return CMSSignerFactoryPAdESEnhanced.get().createInstance(
				args);
	}

	@Override
	protected IPDDocumentSignatureEncoder createEncoder(
			final IDigester digester, final IPKCS7Signer pkcs7Signer) {
		return new DSECAdESDetached(digester, pkcs7Signer);

	}

	public String getLabel() {
		return "PAdES Baseline";
	}

}
