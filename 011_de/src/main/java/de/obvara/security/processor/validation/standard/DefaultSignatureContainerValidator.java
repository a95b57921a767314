/*
 * Validates a signature container by building a validation context from the processor args and
 * delegating to that context's signature container validator. The key purpose set by the factory
 * and the reference date from the base class are copied into a fresh ValidationParameters on each
 * validate() call.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.processor.validation.CommonSignatureContainerValidator;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;

public class DefaultSignatureContainerValidator
		extends CommonSignatureContainerValidator {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	public static final String ARG_KEY_PURPOSE = "keyPurpose"; //$NON-NLS-1$

	/**
	 * Null until setKeyPurpose is called; the default factory sets it from args before returning
	 * the validator, with DIGITAL_SIGNATURE given as the default item.
	 */
	private EnumKeyPurpose keyPurpose;

	public DefaultSignatureContainerValidator(IFactory factory,
			ISignatureContainer pSignatureContainer) {
		super(factory, pSignatureContainer);
	}

	/**
	 * @return the keyPurpose
	 */
	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	/**
	 * @param pKeyPurpose
	 *            the keyPurpose to set
	 */
	public void setKeyPurpose(EnumKeyPurpose pKeyPurpose) {
		keyPurpose = pKeyPurpose;
	}

	@Override
	protected IVSSignatureContainer validate() {
		IValidationContext validationContext = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(
						getArgs());
		ValidationParameters parameters = new ValidationParameters();
		parameters.setKeyPurpose(getKeyPurpose());
		parameters.setDateToTest(getReferenceDate());
		// The second argument is passed as null, and the context validator's result is returned
		// unchanged as this processor's state.
		return validationContext
				.getSignatureContainerValidator().validate(
						getSignatureContainer(), null, parameters);
	}

}
