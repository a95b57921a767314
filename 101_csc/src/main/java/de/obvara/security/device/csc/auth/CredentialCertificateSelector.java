package de.obvara.security.device.csc.auth;

import de.obvara.security.certificate.filter.IX509CertificateFilter;

/**
 * Accepts a credential whose signer certificate passes a certificate filter.
 */
public class CredentialCertificateSelector implements CredentialSelector {

	private final IX509CertificateFilter certificateFilter;

	public CredentialCertificateSelector(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	@Override
	public boolean matches(Credential credential) {
		// Only the signer certificate is tested. The rest of the path plays no part.
		return certificateFilter.accept(credential.getCertificate());
	}

	@Override
	public String toString() {
		return "certificate " + certificateFilter;
	}

}
