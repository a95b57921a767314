/*
 * Factory that builds CMS-based PDF signers whose CMS signer comes from CMSSignerFactoryPAdESBasic
 * and whose encoder is the PKCS#7-detached one.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.security.method.pdf.signature.IPDDocumentSignatureEncoder;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * PAdES B (Basic) configurator. The signatures are encoded using {@code CMS}
 * objects.
 *
 */
public class DSFactoryPAdESBasic extends CMSBasedPDDocumentSignerFactory {

	private static DSFactoryPAdESBasic INSTANCE;

	public static DSFactoryPAdESBasic get() {
		// The constructor stores itself as INSTANCE, so creating an object is enough here; any
		// later construction replaces the shared instance.
		if (INSTANCE == null) {
			new DSFactoryPAdESBasic();
		}
		return INSTANCE;
	}

	public DSFactoryPAdESBasic() {
		super();
		INSTANCE = this;
	}

	@Override
	protected IPKCS7Signer createCMSSigner(final IArgs args)
			throws ObjectCreationException {
		return CMSSignerFactoryPAdESBasic.get().createInstance(
				args);
	}

	@Override
	protected IPDDocumentSignatureEncoder createEncoder(
			final IDigester digester, final IPKCS7Signer pkcs7Signer) {
		return new DSEPKCS7Detached(digester, pkcs7Signer);
	}

	public String getLabel() {
		return "CMS Signature in PDF";
	}

}
