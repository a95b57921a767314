package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * A component capable to validate certificate paths
 */
public interface ICertificatePathValidator {

	/**
	 * Validate a certificate path.
	 * 
	 * @param certificatePath
	 * @param validationParameters
	 */
	public IVSCertificatePath validateCertificatePath(
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
