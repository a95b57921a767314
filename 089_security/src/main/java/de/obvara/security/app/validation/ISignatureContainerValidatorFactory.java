package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * A factory for an {@link ISignatureContainerValidator} suited for a specific
 * {@link ISignatureContainer} object.
 * 
 */
@ServiceImplementation(StandardSignatureContainerValidatorFactory.class)
public interface ISignatureContainerValidatorFactory {

	/**
	 * Chooses a validator for this container. The annotation names
	 * StandardSignatureContainerValidatorFactory as the implementation.
	 */
	public ISignatureContainerValidator createValidator(
			ISignatureContainer signatureContainer, IArgs args);

}
