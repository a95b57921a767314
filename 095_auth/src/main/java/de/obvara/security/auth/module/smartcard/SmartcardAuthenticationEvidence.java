/*
 * Records what a finished smartcard authentication used: the challenge from the state plus the
 * signature and certificate from the credential. toMap renders these, with the creation time, as
 * Base64 strings under fixed keys for a ChallengeResponse evidence.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.impl.CommonAuthenticationEvidence;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link IAuthenticationEvidence} provides a human readable definition of the
 * credential that was used for a specific authentication.
 *
 */
public class SmartcardAuthenticationEvidence extends CommonAuthenticationEvidence {

	private final SmartcardCredential credential;

	public SmartcardAuthenticationEvidence(CommonAuthenticationState authenticationState, SmartcardCredential credential) {
		super(authenticationState);
		this.credential = credential;
	}

	public byte[] getCertificate() {
		return getCredential().getCertificate();
	}

	public byte[] getChallenge() {
		// Requires the evidence to be built with a SmartcardAuthenticationState; any other state
		// type fails this cast.
		return ((SmartcardAuthenticationState) getAuthenticationState()).getChallenge();
	}

	protected SmartcardCredential getCredential() {
		return credential;
	}

	public byte[] getResponse() {
		return getCredential().getResponse();
	}

	/**
	 * Builds a new mutable map on every call, so callers may change it without touching the
	 * evidence.
	 */
	public Map<String, Object> toMap() throws IOException {
		Map<String, Object> result = new HashMap<>();
		result.put("type", "ChallengeResponse");
		result.put("created", getCreated());
		result.put("challenge", new String(Base64.encode(getChallenge())));
		result.put("response", new String(Base64.encode(getResponse())));
		result.put("certificate", new String(Base64.encode(getCertificate())));
		return result;
	}
}
