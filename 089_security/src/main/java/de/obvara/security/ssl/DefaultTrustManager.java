package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.validation.IVSCertificate;

import java.security.cert.CertificateException;

/**
 * Implement a default behavior for accepting a X509 certificate for SSL trust
 * management.
 * 
 */
public class DefaultTrustManager extends CommonTrustManager {

	@Override
	protected void acceptCertificate(IX509PublicKeyCertificate[] path, IVSCertificate certificateState)
			throws CertificateException {
		// Rejects any certificate whose validation state is not valid; the path itself is not
		// inspected.
		if (!certificateState.isValid()) {
			throw new CertificateException("certificate not trusted");
		}
	}

}
