package de.obvara.security.processor.validation;

import de.obvara.security.validation.IVSCertificate;

/**
 * A processor that validates an {@link X509Certificate} in the scope of its PKI.
 */
public interface ICertificateValidator extends ICertificateProcessor<IVSCertificate> {

	/**
	 * Argument keys a certificate validator reads; the result is an IVSCertificate state.
	 */
	public final static String ARG_ADDITIONAL_CERTIFICATES = "additionalCertificates";

	public final static String ARG_REFERENCE_DATE = "referenceDate";

	public final static String ARG_VALIDITY_MODEL = "validityModel";

	public final static String ARG_KEY_PURPOSE = "keyPurpose";

	public final static String ARG_EXTENDED_VALIDATION_DATA = "extendedValidationData";

	/**
	 * State of the validated certificate as produced by this processor.
	 */
	public IVSCertificate getCertificateState();

}
