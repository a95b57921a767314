package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;

/**
 * A component capable to validate an {@link IX509Certificate}
 * 
 * 
 */
public interface ICertificateValidator {

	/**
	 * Validate the current certificate
	 * 
	 * @param certificate
	 *            the cert to validate
	 * @param parameters
	 *            details on how to perform the validation
	 * 
	 * @return the validation state of the certificate
	 */
	public IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters);
}
