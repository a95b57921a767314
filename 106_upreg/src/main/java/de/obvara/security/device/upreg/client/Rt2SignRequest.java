package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The client request to the /rt2-sign resource operation.
 */
public class Rt2SignRequest {

	/**
	 * Must be the same zb-token that was used for the rt1-generate call of this transaction.
	 */
	@JsonProperty("zb-token")
	private String zbToken;

	@JsonProperty("hash")
	private Hash hash;

	/**
	 * Sent as 0 when left at the default.
	 */
	@JsonProperty("revision")
	private int revision;

	/**
	 * Constructor.
	 *
	 * @param zbToken  the Z-B content token
	 * @param hash   the hash of the RT2 part of the signature to-be-signed
	 * @param revision the signature revision number
	 */
	public Rt2SignRequest(String zbToken, Hash hash, int revision) {
		super();
		this.zbToken = zbToken;
		this.hash = hash;
		this.revision = revision;
	}

	/**
	 * @return the Z-B content token
	 */
	public String getZbToken() {
		return zbToken;
	}

	/**
	 * @return the hash of the RT2 part of the signature to-be-signed
	 */
	public Hash getHash() {
		return hash;
	}

	/**
	 * @return the signature revision number
	 */
	public int getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		return String.format("%s(zbToken=%s, hash=%s, revision=%d)",
				this.getClass().getSimpleName(), zbToken, hash, revision);
	}
}
