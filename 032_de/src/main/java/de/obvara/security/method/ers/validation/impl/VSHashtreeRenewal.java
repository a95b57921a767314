/*
 * Adds the digest algorithm of a hash tree renewal, null until set, to the renewal state;
 * VSArchiveTimestampChain creates one by default.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;

public class VSHashtreeRenewal extends VSRenewal implements IVSHashtreeRenewal {

	private String digestAlgorithm;

	public VSHashtreeRenewal() {
		super();
	}

	public VSHashtreeRenewal(int stateType) {
		super(stateType);
	}

	@Override
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

}
