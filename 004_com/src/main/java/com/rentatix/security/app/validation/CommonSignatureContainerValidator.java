/*
 * Turns the container processor into a validator: process stores the outcome of the subclass's
 * validate as the processor result, and validate can read the reference date that the factory set
 * before the run.
 */
package com.rentatix.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

abstract public class CommonSignatureContainerValidator extends CommonSignatureContainerProcessor
		implements ISignatureContainerValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_REFERENCE_DATE = "referenceDate"; //$NON-NLS-1$

	/**
	 * Can be null when the creating factory found no date in the arguments, so validate has to
	 * cope with a missing date.
	 */
	private Date referenceDate;

	protected CommonSignatureContainerValidator(final IFactory outlet,
			final ISignatureContainer container) {
		super(outlet, container);
	}

	public Date getReferenceDate() {
		return referenceDate;
	}

	@Override
	protected void process() throws Exception {
		setResult(validate());
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	abstract protected IVSSignatureContainer validate();
}
