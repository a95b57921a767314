/*
 * Builds signature container processors from call arguments: basicCreateInstance pulls the
 * container out of the arguments and passes it, with all arguments, to the subclass's
 * basicCreateProcessor.
 */
package com.rentatix.security.app.validation;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CommonSignatureContainerProcessorFactory extends CommonProcessorFactory {

	protected CommonSignatureContainerProcessorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		ISignatureContainer container = (ISignatureContainer) args.get(ISignatureContainerProcessor.ARG_SIGNATURE_CONTAINER);
		// A missing container fails early with an unchecked IllegalArgumentException, e.g.
		// "factory 'X' argument 'signatureContainer' may not be null", rather than with an
		// ObjectCreationException.
		if (container == null) {
			throw new IllegalArgumentException("factory '"
					+ getId()
					+ "' argument '"
					+ ISignatureContainerProcessor.ARG_SIGNATURE_CONTAINER
					+ "' may not be null");
		}
		return basicCreateProcessor(container, args);
	}

	abstract protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer container, IArgs args) throws ObjectCreationException;

	@Override
	synchronized public Class<?> getResultType() {
		return ISignatureContainerProcessor.class;
	}
}
