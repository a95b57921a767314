// Stand-in for the sign-me remote signing service client (de.galrovex.signme.api.v2, not served by any registry); the service itself is outside and is not reached here.
package de.galrovex.signme.api.v2;

/**
 * Signs the challenge the sign-me service sends to bind a signature process to the partner's
 * device key.
 */
public interface ECDSAChallengeSigner {

	/**
	 * @return the ECDSA signature of <code>challenge</code>
	 */
	byte[] signChallenge(byte[] challenge) throws Exception;
}
