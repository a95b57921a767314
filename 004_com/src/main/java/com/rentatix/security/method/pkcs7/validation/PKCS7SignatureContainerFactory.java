/*
 * Opens a PKCS#7 document as a CMS signature container, with the value under the "signedDocument"
 * argument as the signed content and the document's locator as the container's source.
 */
package com.rentatix.security.method.pkcs7.validation;

import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public class PKCS7SignatureContainerFactory implements
		ISignatureContainerFactory {

	public PKCS7SignatureContainerFactory() {
	}

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		// Any IOException from reading the container reaches the caller unchanged.
		return CMSSignatureContainer.getSignatureContainer(
				args.get("signedDocument"), document.getLocator());
	}

}
