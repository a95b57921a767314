/*
 * Pairs a hash algorithm with the digest bytes for JSON requests; the bytes are written as hex by
 * the custom serializer, while toString shows them as Base64.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Base64;

public class Hash {

	@JsonProperty("algorithm")
	private HashAlgorithm algorithm;

	@JsonProperty("value")
	@JsonSerialize(using = ByteArrayHexSerializer.class)
	private byte[] value;

	/**
	 * Constructor.
	 *
	 * @param algorithm The hash algorithm
	 * @param value     The hash value
	 */
	public Hash(HashAlgorithm algorithm, byte[] value) {
		super();
		this.algorithm = algorithm;
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}

	public HashAlgorithm getAlgorithm() {
		return algorithm;
	}

	@Override
	public String toString() {
		// A null value prints as null rather than failing in the encoder.
		String base64Value = value == null ? null : Base64.getEncoder().encodeToString(value);
		return String.format("%s:%s", algorithm, base64Value);
	}
}
