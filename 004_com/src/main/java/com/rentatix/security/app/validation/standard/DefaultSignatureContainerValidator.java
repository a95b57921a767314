/*
 * Validates a signature container for a key purpose at a reference date. validate builds a
 * validation context from the processor's args and fills ValidationParameters with the key purpose
 * from setKeyPurpose and the inherited reference date. It then delegates to the context's
 * signature container validator.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

public class DefaultSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;

	public static final String ARG_KEY_PURPOSE = "keyPurpose";

	/**
	 * Set by DefaultSignatureContainerValidatorFactory when it creates the validator; if never
	 * set, it is passed on as null.
	 */
	private EnumKeyPurpose keyPurpose;

	public DefaultSignatureContainerValidator(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	@Override
	protected IVSSignatureContainer validate() {
		IValidationContext ctx = ValidationContextFactory.get()
				.createValidationContext(getArgs());
		ValidationParameters params = new ValidationParameters();
		params.setKeyPurpose(getKeyPurpose());
		params.setDateToTest(getReferenceDate());
		// The context validator's result is returned directly; the second argument is passed as
		// null.
		return ctx.getSignatureContainerValidator().validate(
				getSignatureContainer(), null, params);
	}
}
