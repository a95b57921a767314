package com.rentatix.security.document.mail;

import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.document.common.CommonDocumentFunctor;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This functor computes a set of concrete E-Mail attachments attached to a
 * document.
 */
public class GetMailAttachmentsFunctor extends CommonDocumentFunctor {

	/**
	 * Returns the locators of every signature container of the signed document except the one
	 * backed by the document itself, as an array. An empty set gives an empty array, never null.
	 */
	protected Object basicPerform(IDocument document, IArgs args)
			throws FunctorException {
		// we retrieve every locator (attachment), except the mail itself.
		Set result = new HashSet();
		Iterator containerIt = SignedDocument.getSignedDocument(document)
				.containerIterator();
		while (containerIt.hasNext()) {
			ISignatureContainer container = (ISignatureContainer) containerIt
					.next();
			// Compared by identity of the underlying implementation, so the mail's own container
			// is skipped even when wrapped by a different container object.
			if (container.getImpl() != document.getImpl()) {
				result.add(container.getLocator());
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}
}
