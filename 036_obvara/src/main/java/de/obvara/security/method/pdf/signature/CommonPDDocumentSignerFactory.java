/*
 * Base for factories that produce IPDDocumentSigner instances. It offers a helper that takes the
 * AdES signature options from the creation args and sets them on a signer.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CommonPDDocumentSignerFactory extends
		CommonInstantiatingFactory<IPDDocumentSigner> {

	protected CommonPDDocumentSignerFactory() {
		super();
	}

	@Override
	public Class<IPDDocumentSigner> getResultType() {
		// Reports the produced type as the signer interface, not a concrete class.
		return IPDDocumentSigner.class;
	}

	/**
	 * Reads the SignatureOptions from args through AdESSignerTools and hands them to signer.
	 */
	protected void prepareDigestSigner(ISigner signer, IArgs args)
			throws ObjectCreationException {
		// take signature options from the args
		SignatureOptions signatureOptions = AdESSignerTools
				.getSignatureOptions(args);
		signer.setSignatureOptions(signatureOptions);
	}
}
