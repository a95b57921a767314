/*
 * Opens an RFC 3161 timestamp document as a CMS signature container, with the value under the
 * "signedDocument" argument as the signed content and the document's locator as the container's
 * source.
 */
package com.rentatix.security.method.rfc3161;

import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public class RFC3161SignatureContainerFactory implements
		ISignatureContainerFactory {

	public RFC3161SignatureContainerFactory() {
	}

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		// Any IOException from reading or parsing the container reaches the caller unchanged.
		return CMSSignatureContainer.getSignatureContainer(
				args.get("signedDocument"), document.getLocator());
	}

}
