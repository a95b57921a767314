package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Base64;

/**
 * The client request to the /rt1-generate resource operation.
 */
public class Rt1GenerateRequest {

	/**
	 * Token from a TokenPair, sent back to bind this request to its transaction.
	 */
	@JsonProperty("zb-token")
	private String zbToken;

	@JsonProperty("hash")
	private Hash hash;

	/**
	 * Sent under the JSON name "pkcs7" using Jackson's default byte array encoding, not the hex
	 * serializer used for the hash.
	 */
	@JsonProperty("pkcs7")
	private byte[] signature;

	/**
	 * A primitive int, so an unset revision is sent as 0.
	 */
	@JsonProperty("revision")
	private int revision;

	/**
	 * Constructor.
	 *
	 * @param zbToken    the Z-B content token
	 * @param hash       the hash of the RT1 part of the signature to-be-signed
	 * @param signature  the PKCS7 signature
	 * @param revision   the signature revision number
	 */
	public Rt1GenerateRequest(String zbToken, Hash hash, byte[] signature, int revision) {
		super();
		this.zbToken = zbToken;
		this.hash = hash;
		this.signature = signature;
		this.revision = revision;
	}

	/**
	 * @return the token identifying the Z and B content for this request.
	 */
	public String getZbToken() {
		return zbToken;
	}

	/**
	 * @return the hash of the RT1 part of the signature to-be-signed
	 */
	public Hash getHash() {
		return hash;
	}

	/**
	 *
	 * @return the PKCS7 signature
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * @return the signature revision number
	 */
	public int getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		// Base64 keeps the binary signature readable in the log output.
		String base64Signature = signature == null ? null : Base64.getEncoder().encodeToString(signature);
		return String.format("%s(zbToken=%s, hash=%s, signature=%s, revision=%d)",
				this.getClass().getSimpleName(), zbToken, hash, base64Signature, revision);
	}
}
