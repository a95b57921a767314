/*
 * Decorates a validation context so that signature container entries also get the
 * long-term-validation review, on every call of `decorate`. The given context is wrapped in a
 * proxy instead of being changed. Only the proxy's entry validator is replaced, by a decorated one
 * built around the previous validator with the reviewer added.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.Severity;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.tools.functor.IArgs;

public class AdESValidationContextDecorator extends
		CommonValidationContextDecorator {

	protected IValidationContext basicDecorate(IValidationContext context, IArgs args) {
		// Findings from this validator carry info severity, and certificate paths are walked only
		// below the trust anchor.
		int severity = Severity.INFO.getValue();
		AdESLTVValidator ltvValidator = new AdESLTVValidator(severity);
		ltvValidator.setStopOnTrustAnchor(true);
		ValidationContextProxy myContext = new ValidationContextProxy(context);
		DecoratedSignatureContainerEntryValidator signatureContainerEntryValidator = new DecoratedSignatureContainerEntryValidator(
				context.getSignatureContainerEntryValidator());
		signatureContainerEntryValidator
				.addReviewer(new AdESLTVSignatureContainerEntryReviewer(
						ltvValidator));
		myContext.setSignatureContainerEntryValidator(signatureContainerEntryValidator);
		return myContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		return basicDecorate(context, args);
	}
}
