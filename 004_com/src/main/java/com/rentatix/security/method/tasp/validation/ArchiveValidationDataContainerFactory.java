/*
 * Builds a signature container for a document by passing the "signedDocument" argument and the
 * document's own locator to ArchiveValidationDataContainer.getSignatureContainer.
 */
package com.rentatix.security.method.tasp.validation;

import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.tasp.ArchiveValidationDataContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public class ArchiveValidationDataContainerFactory implements
		ISignatureContainerFactory {

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		// Any IOException raised by this lookup passes straight to the caller, with nothing caught
		// here.
		return ArchiveValidationDataContainer.getSignatureContainer(
				args.get("signedDocument"), document.getLocator());
	}

}
