/*
 * Decorates a validation context so that signature container entries also get the crypto review,
 * unless the applyCryptoConstraints argument turns it off. The given context is wrapped in a proxy
 * instead of being changed. The proxy's entry validator is replaced by a decorated one built
 * around the previous validator with the crypto reviewer added.
 */
package de.obvara.security.app.validation.commonpki.crypto;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.Severity;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class CryptoValidationContextDecorator extends
		CommonValidationContextDecorator {

	public static final String ARG_APPLYCRYPTOCONSTRAINTS = "applyCryptoConstraints";

	protected IValidationContext basicDecorate(IValidationContext context, IArgs args) {
		// Crypto findings carry warning severity.
		int severity = Severity.WARNING.getValue();
		CryptoValidator validator = new CryptoValidator(severity);
		ValidationContextProxy myContext = new ValidationContextProxy(context);
		DecoratedSignatureContainerEntryValidator signatureContainerEntryValidator = new DecoratedSignatureContainerEntryValidator(
				context.getSignatureContainerEntryValidator());
		signatureContainerEntryValidator
				.addReviewer(new AdESCryptoSignatureContainerEntryReviewer(
						validator));
		myContext.setSignatureContainerEntryValidator(signatureContainerEntryValidator);
		return myContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		// The argument defaults to true, so a missing value applies the constraints; false returns
		// the given context unchanged.
		if (ArgTools.getBoolean(args,
				ARG_APPLYCRYPTOCONSTRAINTS, true)) {
			return basicDecorate(context, args);
		}
		return context;
	}
}
