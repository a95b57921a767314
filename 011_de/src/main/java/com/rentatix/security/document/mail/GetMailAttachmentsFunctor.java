/*
 * Collects the locators of the signature containers found on a document, leaving out any container
 * backed by the document's own implementation. The signed document comes from
 * SignedDocument.getSignedDocument, which creates it and stores it on the document the first time
 * it is asked for.
 */
package com.rentatix.security.document.mail;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GetMailAttachmentsFunctor extends CommonDocumentFunctor {

	@Override
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		// The set removes duplicate locators, so the array's order is not fixed.
		Set<ILocator> locators = new HashSet<ILocator>();
		ISignedDocument signedDoc = SignedDocument.getSignedDocument(document);
		for (Iterator<ISignatureContainer> iter = signedDoc
				.containerIterator(); iter.hasNext();) {
			ISignatureContainer container = iter.next();
			// This compares references, so only a container whose getImpl is the same object as
			// the document's is skipped.
			if (container.getImpl() != document.getImpl()) {
				locators.add(container.getLocator());
			}
		}
		// If there are no other containers, this returns an empty array.
		return locators.toArray(new ILocator[locators.size()]);
	}
}
