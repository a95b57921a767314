/*
 * Wraps the completed PKCS7 signature from rt2-sign, which Jackson decodes from the required
 * Base64 "pkcs7" field; toString encodes it back to Base64 and prints null when it is absent.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Base64;

/**
 * The client response to the /rt2-sign resource operation.
 */
public class Rt2SignResponse {

	private byte[] signature;

	@JsonCreator
	public Rt2SignResponse(@JsonProperty(value = "pkcs7", required = true) byte[] signature) {
		super();
		this.signature = signature;
	}

	/**
	 * @return the completed signature
	 */
	public byte[] getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		String base64Signature = signature == null ? null : Base64.getEncoder().encodeToString(signature);
		return String.format("%s(signature=%s)",
				this.getClass().getSimpleName(), base64Signature);
	}
}
