/*
 * Checks a submitted PIN against a single secret fixed at construction.
 */
package de.obvara.security.auth.module.pin;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.CommonCredentialVerifier;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.security.GeneralSecurityException;

/**
 * A PIN verifier with a statically configured value to check against.
 *
 */
public class StaticPinCredentialVerifier extends CommonCredentialVerifier<PinCredentialSpec, PinCredential> {

	/**
	 * The expected PIN; PinAuthenticationModule builds this verifier only with a non-empty secret.
	 */
	private Secret value;

	public StaticPinCredentialVerifier(PinCredentialSpec spec, Secret value) {
		super(spec);
		this.value = value;
	}

	@Override
	protected void basicVerify(CommonAuthenticationState state, PinCredential credential) throws AuthenticationException {
		try {
			// An empty submission counts as a cancellation, not a failure; any other mismatch with
			// the secret's string fails.
			if (StringTools.isEmpty(credential.getValue())) {
				throw new AuthenticationCanceled("canceled");
			} else if (!LangTools.equals(credential.getValue(), value.getString())) {
				throw new AuthenticationFailed("invalid credential");
			}
		} catch (AuthenticationException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			// Other GeneralSecurityExceptions, such as from reading the secret, become
			// AuthenticationFailed; authentication exceptions pass through unchanged.
			throw new AuthenticationFailed(e);
		}
	}
}
