/*
 * Immutable pair of issuer name and serial number, which the certificate DAOs expect as the key
 * passed to lookupItem.
 */
package de.obvara.cloudsuite.gears.model.entity.certificate;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

public class X509CertificateLookupKey {

	private final X500Principal issuer;

	private final BigInteger serial;

	public X509CertificateLookupKey(X500Principal issuer, BigInteger serial) {
		super();
		this.issuer = issuer;
		this.serial = serial;
	}

	public X500Principal getIssuer() {
		return issuer;
	}

	public BigInteger getSerial() {
		return serial;
	}

}
