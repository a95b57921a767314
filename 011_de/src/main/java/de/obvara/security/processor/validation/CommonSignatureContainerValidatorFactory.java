/*
 * Abstract factory for signature container validators: after the subclass creates the validator,
 * the reference date from the arguments is set on it, so subclasses need not do so.
 */
package de.obvara.security.processor.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Date;

abstract public class CommonSignatureContainerValidatorFactory extends
		CommonSignatureContainerProcessorFactory {

	protected CommonSignatureContainerValidatorFactory() {
		super();
	}

	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer container, IArgs args)
			throws ObjectCreationException {
		CommonSignatureContainerValidator validator = basicCreateValidator(
				container, args);
		// Applied after creation, so a date set inside basicCreateValidator is overwritten.
		validator.setReferenceDate(getReferenceDate(args));
		return validator;
	}

	abstract protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer container, IArgs args)
			throws ObjectCreationException;

	protected Date getReferenceDate(IArgs args) {
		// Null when the referenceDate argument is absent; a value of another type fails here with
		// ClassCastException.
		return (Date) args.get("referenceDate");
	}

	@Override
	public synchronized Class<?> getResultType() {
		return ISignatureContainerValidator.class;
	}
}
