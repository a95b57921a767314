/*
 * Abstract factory that pulls the signature container from the signatureContainer argument and
 * passes it, with the full arguments, to the subclass's basicCreateProcessor.
 */
package de.obvara.security.processor.validation;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

abstract public class CommonSignatureContainerProcessorFactory extends
		CommonProcessorFactory {

	protected CommonSignatureContainerProcessorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISignatureContainer container = (ISignatureContainer) args
				.get("signatureContainer");
		// A missing or null container fails fast with an unchecked IllegalArgumentException naming
		// this factory's id, not with ObjectCreationException.
		if (container == null) {
			throw new IllegalArgumentException("factory '" + getId()
					+ "' argument '"
					+ "signatureContainer"
					+ "' may not be null");
		}
		return basicCreateProcessor(
				container, args);
	}

	abstract protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer container, IArgs args)
			throws ObjectCreationException;

	/**
	 * Products are declared as ISignatureContainerProcessor; subclasses may narrow this.
	 */
	@Override
	public synchronized Class<?> getResultType() {
		return ISignatureContainerProcessor.class;
	}
}
