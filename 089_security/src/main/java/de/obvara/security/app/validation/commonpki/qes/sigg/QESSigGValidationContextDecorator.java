/*
 * Wraps a validation context so that certificate, signature-entry and timestamp validation also
 * apply the SigG reviewers, but only when the arguments select the QES_SigG profile. Each of the
 * three validators is replaced by a decorated one built around the context's existing validator,
 * with one SigG reviewer added. All three reviewers get the same severity read from the arguments.
 * For any other profile the context is returned unchanged.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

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
 * Context Decorator enhancing qualification of certificates, signatures and
 * timestamps to comply with QES/SigG
 * 
 */
public class QESSigGValidationContextDecorator
		extends
			CommonValidationContextDecorator {

	/**
	 * Builds the proxy and swaps in all three decorated validators before returning it.
	 */
	protected IValidationContext basicDecorate(IValidationContext context,
			IArgs args) {
		// Reads the severity once so that the certificate, signature and timestamp reviewers all
		// share the same value.
		int severity = QualificationSeverity.get(args, null).getValue();
		// The proxy wraps the incoming context, and the validators are replaced on the proxy
		// rather than on the original context.
		ValidationContextProxy myContext = new ValidationContextProxy(context);
		// Add own Certificate Reviewer
		DecoratedCertificateValidator certificateValidator = new DecoratedCertificateValidator(
				context.getCertificateValidator());
		// The decorated validator keeps the original certificate validator it was built from and
		// adds the SigG reviewer to it.
		certificateValidator
				.addReviewer(new QESSigGCertificateReviewer(severity));
		myContext.setCertificateValidator(certificateValidator);
		// Add own Signature State Reviewer
		DecoratedSignatureEntryValidator signatureEntryValidator = new DecoratedSignatureEntryValidator(
				context.getSignatureEntryValidator());
		signatureEntryValidator
				.addReviewer(new QESSigGSignatureEntryReviewer(severity));
		myContext.setSignatureEntryValidator(signatureEntryValidator);
		// Add own Timestamp Reviewer
		DecoratedTimestampValidator timestampValidator = new DecoratedTimestampValidator(
				context.getTimestampValidator());
		timestampValidator
				.addReviewer(new QESSigGTimestampReviewer(severity));
		myContext.setTimestampValidator(timestampValidator);
		return myContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		CommonPKIProfile profile = CommonPKIProfile.get(args);
		// Any profile other than QES_SigG, including none, leaves the context as it is.
		if (profile == CommonPKIProfile.QES_SigG) {
			return basicDecorate(context, args);
		} else {
			return context;
		}
	}
}
