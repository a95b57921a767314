/*
 * Describes symmetric encryption by an algorithm name and an initialization vector, both left out
 * of the JSON when null.
 */
package de.obvara.cloudsuite.gears.repository.encryption;

import com.fasterxml.jackson.annotation.JsonInclude;

public class SymmetricEncryptionAlgorithm extends EncryptionAlgorithm {

	final static public String TYPE = "urn:obvara:names:crypto:1.0:algorithm:SymmetricEncryption";

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String algorithmName;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private byte[] iv;

	public SymmetricEncryptionAlgorithm() {
	}

	public String getAlgorithmName() {
		return algorithmName;
	}

	public byte[] getIv() {
		// Returns a copy, as setIv also stores one, so callers cannot change the stored vector;
		// null stays null.
		return iv == null ? iv : iv.clone();
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public void setIv(byte[] iv) {
		this.iv = iv == null ? null : iv.clone();
	}

}
