/*
 * Static pass-through to the like-named SignedDocument class in the document validation package:
 * each method forwards its arguments unchanged and returns that class's result.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * Access to the {@link ISignedDocument} of a {@link IDocument}, delegating to
 * {@link de.obvara.security.document.validation.SignedDocument}.
 * 
 */
public class SignedDocument {

	final static public String METHOD_CONTAINER_VALIDATE = "validate";

	/**
	 * Both getSignedDocument overloads lock on this wrapper class's monitor, so calls through here
	 * run one at a time; lookupSignedDocument takes no lock.
	 */
	public synchronized static ISignedDocument getSignedDocument(IDocument document) {
		return de.obvara.security.document.validation.SignedDocument.getSignedDocument(document);
	}

	public synchronized static ISignedDocument getSignedDocument(IDocument document, IArgs args) {
		return de.obvara.security.document.validation.SignedDocument.getSignedDocument(document, args);
	}

	public static ISignedDocument lookupSignedDocument(IAttributeSupport attributeSupport) {
		return de.obvara.security.document.validation.SignedDocument.lookupSignedDocument(attributeSupport);
	}

}
