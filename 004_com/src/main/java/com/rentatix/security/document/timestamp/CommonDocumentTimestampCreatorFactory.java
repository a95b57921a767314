package com.rentatix.security.document.timestamp;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

/**
 * Abstraction of {@link IDocumentTimestampCreatorFactory} to simplify new
 * implementations.
 */
public abstract class CommonDocumentTimestampCreatorFactory extends
		CommonDocumentProcessorFactory implements
		IDocumentTimestampCreatorFactory {

	/**
	 * Constructor for CommonDocumentTimestampCreatorFactory
	 */
	public CommonDocumentTimestampCreatorFactory() {
		// Subclasses supply the concrete creation; this base fixes the result type only.
		super();
	}

	@Override
	public Class getResultType() {
		// Lets callers and registries know every product is an IDocumentTimestampCreator.
		return IDocumentTimestampCreator.class;
	}
}
