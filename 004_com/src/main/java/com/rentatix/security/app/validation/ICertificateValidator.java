package com.rentatix.security.app.validation;

import de.obvara.security.validation.IVSCertificate;

/**
 * Certificate processor that yields an IVSCertificate; the ARG_ keys name its optional inputs.
 */
public interface ICertificateValidator extends ICertificateProcessor<IVSCertificate> {
	/**
	 * Additional certificates required to build a chain.
	 */
	public static final String ARG_ADDITIONAL_CERTIFICATES = "additionalCertificates";

	/**
	 * The reference date used for validation.
	 */
	public static final String ARG_REFERENCE_DATE = "referenceDate";

	/**
	 * The time model used for validation.
	 */
	public static final String ARG_VALIDITY_MODEL = "validityModel";

	public static final String ARG_KEY_PURPOSE = "keyPurpose";

	public static final String ARG_EXTENDED_VALIDATION_DATA = "extendedValidationData";

	public IVSCertificate getCertificateState();
}
