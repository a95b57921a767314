/*
 * Accepts a client certificate only when the certificate store holds an equal certificate under
 * the same issuer and serial number. The lookup key is built from the presented certificate's
 * issuer principal and serial. The stored certificate is fetched through the DAO given to
 * setCertificateDao. A missing or different entry, or an IOException from the lookup, ends in
 * AuthenticationFailed.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.cloudsuite.gears.model.entity.certificate.IX509CertificateDao;
import de.obvara.cloudsuite.gears.model.entity.certificate.X509CertificateLookupKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class StaticX509CertificateCredentialVerifier
		extends CommonX509CertificateCredentialVerifier {

	private IX509CertificateDao certificateDao;

	@Override
	protected void basicVerify(CommonAuthenticationState state,
			X509Certificate certificate) throws AuthenticationFailed {
		BigInteger serial = certificate.getSerialNumber();
		X500Principal issuer = certificate.getIssuerX500Principal();
		try {
			X509CertificateLookupKey key = new X509CertificateLookupKey(
					issuer, serial);
			X509Certificate persistentCert = getCertificateDao()
					.lookupItem(key);
			// Certificate equality compares the encoded forms, so a certificate with matching
			// issuer and serial but other content is rejected.
			if (persistentCert == null || !persistentCert.equals(certificate)) {
				throw new AuthenticationFailed("invalid credentials");
			}
		} catch (IOException e) {
			throw new AuthenticationFailed("invalid credentials", e);
		}
	}

	public IX509CertificateDao getCertificateDao() {
		return certificateDao;
	}

	public void setCertificateDao(IX509CertificateDao certificateProvider) {
		this.certificateDao = certificateProvider;
	}

}
