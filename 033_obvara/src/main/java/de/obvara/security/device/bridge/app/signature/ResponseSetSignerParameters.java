package de.obvara.security.device.bridge.app.signature;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to the bridge client's signer parameters: the encoded digests to be signed, in task order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseSetSignerParameters {

	/**
	 * Holds one encoded digest per task, in the order of the tasks.
	 */
	private List<byte[]> hashes;

	public List<byte[]> getHashes() {
		return hashes;
	}

	public void setHashes(List<byte[]> hashes) {
		this.hashes = hashes;
	}

}
