/*
 * Wraps an XML document's W3C DOM in an XMLSignatureContainer and copies over the document's
 * locator, so the extender can write the result back.
 */
package de.obvara.security.document.type.xml.validation;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.xml.XMLDocument;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

public class XMLSignatureContainerFactory implements
		ISignatureContainerFactory {

	public XMLSignatureContainerFactory() {
	}

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) {
		// Only XMLDocument is accepted. Any other IDocument type fails this cast.
		XMLSignatureContainer sigCont = XMLSignatureContainer
				.createXMLSignatureContainer(((XMLDocument) document)
						.getW3CDocument());
		// A null container is returned as is, without a locator.
		if (sigCont != null) {
			sigCont.setLocator(((XMLDocument) document).getLocator());
		}
		return sigCont;
	}
}
