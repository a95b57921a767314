/*
 * Adds the signature algorithm and key size of a timestamp renewal to the renewal state;
 * VSArchiveTimestamp creates one by default.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.method.ers.validation.IVSTimestampRenewal;

public class VSTimestampRenewal extends VSRenewal implements
		IVSTimestampRenewal {

	private String signatureAlgorithm;

	/**
	 * Stays 0 until setKeyBitSize is called, and no range is checked.
	 */
	private int keyBitSize;

	public VSTimestampRenewal() {
		super();
	}

	public VSTimestampRenewal(int stateType) {
		super(stateType);
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setKeyBitSize(int keyBitSize) {
		this.keyBitSize = keyBitSize;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

}
