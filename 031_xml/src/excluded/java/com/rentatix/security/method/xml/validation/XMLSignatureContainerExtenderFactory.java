/*
 * Creates an XMLSignatureContainerExtender for a given signature container and attaches the
 * document taken from the "document" argument, or the current document when that argument supplies
 * none.
 */
package com.rentatix.security.method.xml.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerProcessor;
import com.rentatix.security.app.validation.CommonSignatureContainerProcessorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * The factory for {@link XMLSignatureContainerExtender}.
 * 
 */
public class XMLSignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	/**
	 * The identifier is the class's fully qualified name.
	 */
	public static final String ID = XMLSignatureContainerExtenderFactory.class.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		XMLSignatureContainerExtender extender = new XMLSignatureContainerExtender(
				this, signatureContainer);
		try {
			// Reading the document may fail with an IOException, which is rethrown as an
			// ObjectCreationException so callers only handle creation failures.
			extender.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return extender; 
	}
	
}
