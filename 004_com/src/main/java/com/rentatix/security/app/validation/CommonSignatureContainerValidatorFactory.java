/*
 * Adds one step to the processor factory chain: basicCreateProcessor asks the subclass's
 * basicCreateValidator for a validator and then injects the reference date taken from the
 * arguments, so subclasses need not handle the date themselves.
 */
package com.rentatix.security.app.validation;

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
			ISignatureContainer container, IArgs args) throws ObjectCreationException {
		CommonSignatureContainerValidator validator = basicCreateValidator(container, args);
		validator.setReferenceDate(getReferenceDate(args));
		return validator;
	}

	abstract protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer container, IArgs args) throws ObjectCreationException;

	/**
	 * Reads the referenceDate argument; a value that is not a Date fails with ClassCastException.
	 * Override to derive the date differently.
	 */
	protected Date getReferenceDate(IArgs args) {
		return (Date) args.get(CommonSignatureContainerValidator.ARG_REFERENCE_DATE);
	}

	@Override
	synchronized public Class<?> getResultType() {
		return ISignatureContainerValidator.class;
	}
}
