/*
 * Implements the time stamp validation data attribute as a plain holder. The constructor stores
 * the three arrays in final fields, the getters return them, and getOID reports the interface
 * constant.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.ITimestampValidationDataAttribute;

public class TimestampValidationDataAttribute implements
		ITimestampValidationDataAttribute {

	private final IOCSPResponse[] ocsps;
	private final IX509CRL[] crls;
	private final IX509PublicKeyCertificate[] certificates;

	/**
	 * The arrays are stored without copying or null checks. A null argument is returned as null,
	 * and later changes the caller makes to an array show through the getters.
	 */
	public TimestampValidationDataAttribute(
			IX509PublicKeyCertificate[] certificates, IX509CRL[] crls,
			IOCSPResponse[] ocsps) {
		this.certificates = certificates;
		this.crls = crls;
		this.ocsps = ocsps;
	}

	/**
	 * @see ITimestampValidationDataAttribute#getCertificateValues()
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificateValues() {
		return certificates;
	}

	/**
	 * @see ITimestampValidationDataAttribute#getCRLs()
	 */
	@Override
	public IX509CRL[] getCRLs() {
		return crls;
	}

	/**
	 * @see ITimestampValidationDataAttribute#getOCSPs()
	 */
	@Override
	public IOCSPResponse[] getOCSPs() {
		return ocsps;
	}

	@Override
	public String getOID() {
		return OID;
	}
}
