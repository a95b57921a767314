package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.ICredentialVerifier;

import java.security.cert.X509Certificate;

/**
 * Subclasses get only the certificate. The type check and unwrapping happen once here.
 */
public abstract class CommonX509CertificateCredentialVerifier
		implements ICredentialVerifier {

	/**
	 * Test the certificate is valid for authentication.
	 * 
	 * @param state
	 *            The authentication information state for further processing.
	 * @param certificate
	 *            The certificate to verify
	 * @throws AuthenticationFailed
	 *             The X.509 certificate is not valid for authentication, e.g. it
	 *             has not been trusted.
	 */
	protected abstract void basicVerify(CommonAuthenticationState state,
			X509Certificate certificate) throws AuthenticationFailed;

	@Override
	public void verify(CommonAuthenticationState state,
			ICredential credential) throws AuthenticationException {
		// The type is checked before the cast, so a wrong credential type becomes an
		// authentication failure instead of a ClassCastException.
		if (!(credential instanceof X509CertificateCredential)) {
			throw new AuthenticationFailed(
					"credential type mismatch, expected X509CertificateCredential but was "
							+ credential.getClass());
		}
		X509Certificate certificate = ((X509CertificateCredential) credential)
				.getCertificate();
		basicVerify(state, certificate);
	}

}
