/*
 * Creates DefaultSignatureContainerExtender processors for the common processor factory framework.
 * Each one gets this factory and the target signature container, plus the document found under the
 * "document" arg or the current document.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class DefaultSignatureContainerExtenderFactory
		extends CommonSignatureContainerProcessorFactory {

	public static final String ID = DefaultSignatureContainerExtenderFactory.class
			.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		DefaultSignatureContainerExtender processor = new DefaultSignatureContainerExtender(
				this, signatureContainer);
		try {
			processor.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document")); //$NON-NLS-1$
			return processor;
		} catch (IOException e) {
			// A failed document lookup is rethrown as ObjectCreationException, so no processor is
			// returned.
			throw new ObjectCreationException(e);
		}
	}

}
