/*
 * A single check applied to a certificate under given parameters and key usages. Results are
 * written into the passed VSCertificate rather than returned.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSCertificate;

import java.util.Set;

public interface ICertificateChecker {

	public void checkCertificate(IX509Certificate cert,
			IValidationParameters parameters, Set<String> keyUsages,
			VSCertificate certState);

}
