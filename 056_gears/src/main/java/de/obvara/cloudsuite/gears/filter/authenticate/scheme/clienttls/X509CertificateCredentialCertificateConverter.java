/*
 * Returns the certificate held by an X509CertificateCredential and rejects any other credential
 * type with AuthenticationFailed.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;

import java.security.cert.X509Certificate;

public class X509CertificateCredentialCertificateConverter
		implements IX509CertificateConverter {

	public X509CertificateCredentialCertificateConverter() {
		super();
	}

	@Override
	public X509Certificate createX509Certificate(ICredential credential)
			throws AuthenticationFailed {
		if (!(credential instanceof X509CertificateCredential)) {
			// The message calls credential.getClass(), so a null credential ends in
			// NullPointerException instead of AuthenticationFailed.
			throw new AuthenticationFailed(
					"credential type mismatch, expected X509CertificateCredential but was "
							+ credential.getClass());
		}
		return ((X509CertificateCredential) credential)
				.getCertificate();
	}
}
