/*
 * Adds QES_Basic review to a validation context, but only when the decoration arguments select
 * that profile; otherwise decorate returns the context unchanged. When selected, basicDecorate
 * reads one severity and builds a ValidationContextProxy over the given context. It then wraps
 * each of the certificate, signature-entry and timestamp validators in a decorated validator
 * around the original, adds the matching basic reviewer, and sets that wrapper on the proxy.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.DecoratedCertificateValidator;
import de.obvara.security.app.validation.common.DecoratedSignatureEntryValidator;
import de.obvara.security.app.validation.common.DecoratedTimestampValidator;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.functor.IArgs;

/**
 * Helper class to add reviewers to all validators included in a
 * {@link IValidationContext}.
 */
public class QESBasicValidationContextDecorator extends
		CommonValidationContextDecorator {

	protected IValidationContext basicDecorate(IValidationContext context,
			IArgs decorationArgs) {
		// One severity value is read once and shared by all three reviewers, so they report
		// failures at the same level.
		int severity = QualificationSeverity.get(decorationArgs, null)
				.getValue();
		// Each decorated validator below wraps the original context's validator, so the original
		// checks still run with a reviewer added.
		ValidationContextProxy myContext = new ValidationContextProxy(context);
		// certificate
		DecoratedCertificateValidator certificateValidator = new DecoratedCertificateValidator(
				context.getCertificateValidator());
		certificateValidator.addReviewer(new QESBasicCertificateReviewer(
				severity));
		myContext.setCertificateValidator(certificateValidator);
		// signature
		DecoratedSignatureEntryValidator signatureEntryValidator = new DecoratedSignatureEntryValidator(
				context.getSignatureEntryValidator());
		signatureEntryValidator
				.addReviewer(new QESBasicSignatureEntryReviewer(severity));
		myContext.setSignatureEntryValidator(signatureEntryValidator);
		// timestamp
		DecoratedTimestampValidator timestampValidator = new DecoratedTimestampValidator(
				context.getTimestampValidator());
		timestampValidator.addReviewer(new QESBasicTimestampReviewer(severity));
		myContext.setTimestampValidator(timestampValidator);
		return myContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context,
			IArgs decorationArgs) {
		// Any other profile leaves the context exactly as given.
		if (CommonPKIProfile.get(decorationArgs) == CommonPKIProfile.QES_Basic) {
			return basicDecorate(context, decorationArgs);
		}
		return context;
	}

}
