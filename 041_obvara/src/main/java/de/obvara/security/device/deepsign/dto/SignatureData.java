package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The signatures returned by the service with the CRLs and OCSP responses (DER, base64 in JSON)
 * that validate them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record SignatureData(@JsonProperty("signatures") List<Signature> signatures,
		@JsonProperty("crls") List<byte[]> crls, @JsonProperty("ocsps") List<byte[]> ocsps) {

	/**
	 * One encoded signature (base64 in JSON).
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record Signature(@JsonProperty("signature") byte[] signature) {
	}
}
