package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.validation.IVSCRL;

/**
 * Interface of a component responsible to execute CRL validation for a given
 * certificate.
 */
public interface ICRLService {

	/**
	 * 
	 * 
	 * @param certificate
	 *            the certificate to validate against its CRL
	 * @param certificatePath
	 * @param validationParameters
	 * 
	 * @return a {@link IVSCRL} containing the state information resulting from
	 *         CRL validation or {@code null} if no validation was possible.
	 */
	public IVSCRL validateCertificate(IX509Certificate certificate,
			IX509CertificatePath certificatePath,
			IValidationParameters validationParameters);

}
