/*
 * Builds a CMS signature container from the "signedDocument" arg and the signature document's
 * locator.
 */
package de.obvara.security.document.type.pkcs7.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public class PKCS7SignatureContainerFactory implements
		ISignatureContainerFactory {

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document, IArgs args)
			throws IOException {
		return CMSSignatureContainer.getSignatureContainer(
				args.get("signedDocument"), document.getLocator()); //$NON-NLS-1$
	}

}
