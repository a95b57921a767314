/*
 * Creates the XML extender for a signature container, passing this factory to it and attaching the
 * document found in the call arguments.
 */
package de.obvara.security.document.type.xml.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class XMLSignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	/**
	 * The ID is this class's fully qualified name.
	 */
	public static final String ID = XMLSignatureContainerExtenderFactory.class
			.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		XMLSignatureContainerExtender processor = new XMLSignatureContainerExtender(
				this, signatureContainer);
		try {
			// Looks up the document under the argument key "document".
			processor.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			// A failed lookup becomes an ObjectCreationException, so no partly set-up processor is
			// returned.
			throw new ObjectCreationException(e);
		}
		return processor;
	}

}
