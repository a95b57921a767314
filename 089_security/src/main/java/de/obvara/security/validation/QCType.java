package de.obvara.security.validation;

import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

public enum QCType {

	/**
	 * Qualified certificate used to create an electronic signature.
	 */
	esign(QCStatement.id_etsi_qct_esign),

	/**
	 * Qualified certificate used to create an electronic seal.
	 */
	eseal(QCStatement.id_etsi_qct_eseal),

	/**
	 * Qualified certificate used as SSL/TLS-certificate for web server
	 * authentication.
	 */
	web(QCStatement.id_etsi_qct_web);

	/**
	 * Returns null for an unrecognised OID, so callers must check the result.
	 */
	public static QCType ofOid(final ASN1ObjectIdentifier oid) {
		return Arrays.stream(QCType.values())
				.filter(e -> e.getOid().equals(oid)).findFirst().orElse(null);
	}

	private ASN1ObjectIdentifier oid;

	private QCType(final ASN1ObjectIdentifier oid) {
		this.oid = oid;
	}

	public ASN1ObjectIdentifier getOid() {
		return oid;
	}
}
