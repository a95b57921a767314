/*
 * Builds DefaultSignatureContainerExtender processors for a given signature container and attaches
 * the document they work on.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.CommonSignatureContainerProcessor;
import com.rentatix.security.app.validation.CommonSignatureContainerProcessorFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class DefaultSignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	/**
	 * The class name serves as the ID.
	 */
	public static final String ID = DefaultSignatureContainerExtenderFactory.class
			.getName();

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		DefaultSignatureContainerExtender extender = new DefaultSignatureContainerExtender(
				this, signatureContainer);
		try {
			// The document is looked up with DocumentTools.getDocumentOrCurrent under the
			// "document" arg. An IOException there is wrapped in ObjectCreationException, so
			// creation fails instead of returning an extender.
			extender.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return extender;
	}
}
