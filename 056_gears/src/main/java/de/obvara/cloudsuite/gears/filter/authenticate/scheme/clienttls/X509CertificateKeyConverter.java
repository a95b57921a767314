/*
 * Deprecated key converter that uses the certificate's subject distinguished name as the key for
 * an X509CertificateCredential. Other credential types fail with AuthenticationFailed.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.cloudsuite.gears.authenticate.common.IKeyConverter;

import java.security.cert.X509Certificate;

@Deprecated
public class X509CertificateKeyConverter implements IKeyConverter {

	public X509CertificateKeyConverter() {
		super();
	}

	@Override
	public String createKey(ICredential credential)
			throws AuthenticationFailed {
		if (!(credential instanceof X509CertificateCredential)) {
			throw new AuthenticationFailed(
					"credential type mismatch, expected X509CertificateCredential but was "
							+ credential.getClass());
		}
		X509Certificate certificate = ((X509CertificateCredential) credential).getCertificate();
		// getSubjectDN yields the whole subject name, for example "CN=svc, O=Example", so every
		// subject attribute becomes part of the key.
		return certificate.getSubjectDN().getName();
	}
}
