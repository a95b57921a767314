/*
 * Base validator for one signature container: process stores the validation state returned by the
 * subclass's validate as the processor result.
 */
package de.obvara.security.processor.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

abstract public class CommonSignatureContainerValidator extends
		CommonSignatureContainerProcessor implements
		ISignatureContainerValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_REFERENCE_DATE = "referenceDate";

	/**
	 * Reference date for the validation; it stays null when none was set, which subclasses must
	 * handle.
	 */
	private Date referenceDate;

	protected CommonSignatureContainerValidator(IFactory factory,
			ISignatureContainer pSignatureContainer) {
		super(factory, pSignatureContainer);
	}

	public Date getReferenceDate() {
		return referenceDate;
	}

	@Override
	protected void process() throws Exception {
		setResult(validate());
	}

	public void setReferenceDate(Date pReferenceDate) {
		this.referenceDate = pReferenceDate;
	}

	/**
	 * Called once per run through process; the returned container state becomes the result.
	 */
	abstract protected IVSSignatureContainer validate();
}
