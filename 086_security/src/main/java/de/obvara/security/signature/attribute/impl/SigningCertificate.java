/*
 * Holds the issuer name, serial number and digest that identify one signing certificate, and
 * returns them through the ISigningCertificate getters; all three are final and set only by the
 * constructor.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;

/**
 * One certificate id of a signing certificate attribute: issuer name, serial number and digest.
 */
public class SigningCertificate implements ISigningCertificate {

	private final String issuerName;

	private final BigInteger serialNumber;

	private final IDigest digest;

	/**
	 * Stores each argument as given, without null checks, so callers may get null back from any
	 * getter.
	 */
	public SigningCertificate(String issuerName, BigInteger serialNumber, IDigest digest) {
		super();
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public String getIssuerName() {
		return issuerName;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

}
