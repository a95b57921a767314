package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificatePath;

/**
 * Implementations of this interface build the {@link IX509CertificatePath} of a
 * given {@link IX509Certificate} and store the result in ("breed")
 * {@link IVSCertificatePath} object.
 */
public interface ICertificatePathBuilder {

	/**
	 * Build a certificate path starting with the given {@link IX509Certificate}
	 * and add all the certificates on the path to the
	 * {@link IVSCertificatePath} object.
	 * 
	 * @param certificate
	 * @param validationParameters
	 * @return the {@link IVSCertificatePath}
	 */
	public IVSCertificatePath buildCertificatePath(
			IX509Certificate certificate,
			IValidationParameters validationParameters);

}
