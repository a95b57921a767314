package com.rentatix.security.method.ers.validation;

import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * A factory that creates an {@link EvidenceRecordContainer} for a document and
 * the signed document passed via args.
 */
public class EvidenceRecordContainerFactory implements
		ISignatureContainerFactory {

	/**
	 * The "signedDocument" arg is passed on as it is, together with the document's locator.
	 */
	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		return EvidenceRecordContainer.getSignatureContainer(
				args.get("signedDocument"), document.getLocator());
	}
}
