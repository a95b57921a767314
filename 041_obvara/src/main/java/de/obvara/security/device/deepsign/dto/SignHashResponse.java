package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of a user's signature for one signing session ("&lt;hash_key&gt;/status"):
 * <code>signStatus</code> is "signed" once <code>signatureData</code> is there, "rejected" when the
 * user declined; any other value means the signature is still pending.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record SignHashResponse(@JsonProperty("sign_status") String signStatus,
		@JsonProperty("signature_data") SignatureData signatureData) {

	/**
	 * Answer to a "sign" request: the key of the signing session opened for the digest.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record Accepted(@JsonProperty("hash_key") String hashKey) {
	}
}
