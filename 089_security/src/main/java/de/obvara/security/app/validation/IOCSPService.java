package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSOCSP;

/**
 * Interface of a component responsible to execute OCSP validation for a given
 * certificate.
 */
public interface IOCSPService {

	/**
	 * 
	 * 
	 * @param certificate
	 *            the certificate to validate
	 * @param certificatePath
	 * @param validationParameters
	 * @return a {@link IVSOCSP} containing the state information resulting from
	 *         OCSP validation or {@code null} if no validation was possible.
	 */
	public IVSOCSP validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
