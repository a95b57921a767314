/*
 * Derives a string key from an X509CertificateCredential through the common name of the
 * certificate's subject. Any other credential type fails with AuthenticationFailed.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.cloudsuite.gears.authenticate.common.IKeyConverter;
import de.obvara.security.tools.X500NameTools;

import java.security.cert.X509Certificate;

public class X509CertificateCredentialKeyConverter implements IKeyConverter {

	public X509CertificateCredentialKeyConverter() {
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
		// The key depends only on what X500NameTools.getCN returns for the subject principal;
		// issuer and serial number play no part.
		return X500NameTools.getCN(certificate.getSubjectX500Principal());
	}
}
