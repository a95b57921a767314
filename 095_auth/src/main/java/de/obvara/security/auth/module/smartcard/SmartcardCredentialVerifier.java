/*
 * Checks a smartcard answer in two steps. The submitted certificate's public key must verify the
 * response over the state's challenge, and if the state names a certificate, the submitted one
 * must equal it.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.CommonCredentialVerifier;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;

import java.security.GeneralSecurityException;

/**
 * A credential verifier for a smartcard based credential.
 * 
 */
public class SmartcardCredentialVerifier extends CommonCredentialVerifier<SmartcardCredentialSpec, SmartcardCredential> {

	public SmartcardCredentialVerifier(SmartcardCredentialSpec spec) {
		super(spec);
	}

	@Override
	protected void basicVerify(CommonAuthenticationState state, SmartcardCredential credential)
			throws AuthenticationException {
		// The cast relies on the context creating a SmartcardAuthenticationState.
		SmartcardAuthenticationState smartcardState = (SmartcardAuthenticationState) state;
		try {
			IX509PublicKeyCertificate certificate = X509CertificateFactory.get()
					.createPublicKeyCertificate(credential.getCertificate());
			// The signature is checked first, so a response not made over this conversation's
			// challenge fails before the certificate match.
			if (!PpkTools.validate(credential.getResponse(), certificate.getPublicKey(), null,
					smartcardState.getChallenge())) {
				throw new AuthenticationFailed("Invalid challenge signature!");
			}
			// With no configured certificate, any certificate that passes the signature check is
			// accepted.
			if (smartcardState.getCertificate() != null) {
				if (!smartcardState.getCertificate().equals(certificate)) {
					throw new AuthenticationFailed("Unauthorized certificate!");
				}
			}
		} catch (AuthenticationException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			// Parsing or signature errors of type GeneralSecurityException become
			// AuthenticationFailed.
			throw new AuthenticationFailed(e);
		}
	}

}
