/*
 * Wraps an attribute certificate issuer as a certificate reference. The reference either names a
 * subject directly or points to a base certificate by issuer name and serial number. The
 * constructor fills one of these two forms, and equals and hashCode compare by subject when one is
 * set, otherwise by issuer and serial.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.x509.attr.AttributeCertificateIssuer;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

public class X509AttributeCertificateIssuer implements IX509CertificateReference {

	private AttributeCertificateIssuer impl;

	private X500Principal subject;

	private X500Principal issuer;

	private BigInteger serial;

	private boolean[] issuerUniqueId;

	/**
	 * Caches the computed hash; -1 marks it as not yet computed.
	 */
	private int hashCode = -1;

	public X509AttributeCertificateIssuer(AttributeCertificateIssuer issuer)
			throws IOException {
		this.impl = issuer;
		// The issuer name wins over the base certificate id: when it is present it becomes the
		// subject, and issuer, serial and unique id stay null. If neither is present, all four
		// stay null.
		if (issuer.getIssuerName() != null) {
			subject = CertificateTools.parsePrincipal(issuer.getIssuerName());
		} else if (issuer.getBaseCertificateId() != null) {
			IssuerSerial is = issuer.getBaseCertificateId();
			// Only the first general name of the base certificate's issuer is parsed.
			this.issuer = CertificateTools.parsePrincipal(is.getIssuer().getName(0));
			serial = is.getSerial().getValue();
			issuerUniqueId = CertificateTools.parseUniqueId(is.getIssuerUniqueId());
		}
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof IX509CertificateReference)) {
			return false;
		}
		IX509CertificateReference cert = (IX509CertificateReference) object;
		// A reference with a subject matches only another reference with an equal subject, and
		// issuer and serial are not compared.
		if (getSubjectX500Principal() != null) {
			if (cert.getSubjectX500Principal() == null) {
				return false;
			}
			return getSubjectX500Principal().equals(cert.getSubjectX500Principal());
		} else {
			return getIssuerX500Principal().equals(cert.getIssuerX500Principal())
					&& getSerialNumber().equals(cert.getSerialNumber());
		}
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueId;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuer;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serial;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return subject;
	}

	@Override
	public int hashCode() {
		if (hashCode != -1) {
			return hashCode;
		}
		if (getSubjectX500Principal() == null) {
			// Joins both hashes into a string such as "12/34" and hashes that, matching the
			// issuer-and-serial branch of equals.
			hashCode = (issuer.hashCode() + "/" + serial.hashCode()).hashCode(); //$NON-NLS-1$
		} else {
			hashCode = getSubjectX500Principal().hashCode();
		}
		return hashCode;
	}

}
