/*
 * Carries an identity token and a public key for activation data as raw bytes.
 */
package de.obvara.security.device.pronext.client.dto;

public class TokenAugmentationRequest {

	private byte[] idToken;

	private byte[] sadPublicKey;

	public TokenAugmentationRequest(byte[] idToken, byte[] sadPublicKey) {
		this.idToken = idToken;
		this.sadPublicKey = sadPublicKey;
	}

	public byte[] getIdToken() {
		return idToken;
	}

	public byte[] getSadPublicKey() {
		return sadPublicKey;
	}

}
