package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

/**
 * Base implementation to solely decorate
 * {@link ICertificateValidator} instances..
 * <p>
 * Using the decoration mechanism when implementing a
 * {@link ICertificateValidator} allows composite
 * class hierarchies to be defined.
 * <p>
 * The validation state calculated by the basic validator is passed through the
 * attached reviewers for a second or final decision logic.
 * <p>
 * Reviewers for obtaining the final validation state can be added and removed
 * dynamically at runtime.
 *
 */
public class DecoratedCertificateValidator
		extends
		DecoratedValidator<IX509Certificate, IVSCertificate, ICertificateValidator, IReviewer<IX509Certificate, IVSCertificate>>
		implements ICertificateValidator {

	/**
	 * Construct a certificate validator composite with basicValidator as the
	 * base instance for the first state calculation.
	 * 
	 * @param basicValidator
	 */
	public DecoratedCertificateValidator(ICertificateValidator basicValidator) {
		super(basicValidator);
	}

	/**
	 * The basic validator always runs first, and the reviewers then see its result in the order
	 * they were added.
	 */
	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters params) {
		// Reviewers may replace this state with their own, so callers should rely only on the
		// returned value.
		IVSCertificate state = getBasicValidator().validate(certificate,
				params);
		return review(certificate, state, params);
	}
}
