/*
 * Builds an XML signature container for a document by passing the "signedDocument" argument and
 * the document's locator to XMLSignatureContainer.getSignatureContainer. When a container is
 * found, its locator is set to the XML document's locator; otherwise null is returned.
 */
package com.rentatix.security.method.xml.validation;

import com.rentatix.document.xml.XMLDocument;
import com.rentatix.security.document.validation.ISignatureContainerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * The implementation of {@link ISignatureContainerFactory} for XML documents.
 * 
 */
public class XMLSignatureContainerFactory implements ISignatureContainerFactory {

	/**
	 * Create an XML implementation of a signature container from
	 * <code>document</code> and <code>args</code>.
	 */
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		// The cast throws ClassCastException for any document that is not an XMLDocument.
		XMLDocument xmlDocument = (XMLDocument) document;
		XMLSignatureContainer container = XMLSignatureContainer.getSignatureContainer(args.get("signedDocument"), document.getLocator());
		// A null result is returned unchanged, and only a found container gets its locator set.
		if(container != null)   {
			container.setLocator(xmlDocument.getLocator());
		}
		return container;
	}
}
