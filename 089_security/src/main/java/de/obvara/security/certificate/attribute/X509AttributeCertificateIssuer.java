package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.x509.attr.AttributeCertificateIssuer;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERBitString;

/**
 * Represent a X509V2 Attribute Certificate issuer.
 * 
 */
public class X509AttributeCertificateIssuer implements
		IX509CertificateReference {
	private AttributeCertificateIssuer impl;

	private X500Principal subject;

	private X500Principal issuer;

	private BigInteger serial;

	private boolean[] issuerUniqueId;

	private int hashCode = -1;

	/**
	 * Create a {@link IX509CertificateReference} instance from a
	 * {@link AttributeCertificateIssuer}.
	 * 
	 * @param impl
	 *            The implementation structure.
	 * @throws IOException
	 */
	public X509AttributeCertificateIssuer(AttributeCertificateIssuer impl)
			throws IOException {
		super();
		this.impl = impl;
		// The issuer name takes precedence; when present, only subject is set and issuer, serial
		// and unique id stay null.
		if (impl.getIssuerName() != null) {
			subject = CertificateTools.parsePrincipal(impl.getIssuerName());
		} else if (impl.getBaseCertificateId() != null) {
			IssuerSerial issuerSerial = impl.getBaseCertificateId();
			// Only the first general name of the issuer is used.
			GeneralName generalName = issuerSerial.getIssuer().getName(0);
			issuer = CertificateTools.parsePrincipal(generalName);
			serial = issuerSerial.getSerial().getValue();
			DERBitString id = issuerSerial.getIssuerUniqueId();
			issuerUniqueId = CertificateTools.parseUniqueId(id);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IX509CertificateReference)) {
			return false;
		}
		IX509CertificateReference other = (IX509CertificateReference) obj;

		// if we have a subject, then it is used
		if (getSubjectX500Principal() != null) {
			if (other.getSubjectX500Principal() == null) {
				return false;
			} else {
				return getSubjectX500Principal().equals(
						other.getSubjectX500Principal());
			}
		} else {
			// Reached only without a subject; if the base certificate id was also absent, issuer
			// is null and this throws.
			return getIssuerX500Principal().equals(
					other.getIssuerX500Principal())
					&& getSerialNumber().equals(other.getSerialNumber());
		}
	}

	/**
	 * @return The unique id used for the issuerX500Principal.
	 */
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueId;
	}

	/**
	 * @return The issuerX500Principal part of this reference.
	 */
	public X500Principal getIssuerX500Principal() {
		return issuer;
	}

	/**
	 * @return The serial part of this reference.
	 */
	public BigInteger getSerialNumber() {
		return serial;
	}

	/**
	 * @return The subject if present.
	 */
	public X500Principal getSubjectX500Principal() {
		return subject;
	}

	@Override
	public int hashCode() {
		// The hash is cached and -1 marks "not computed", so an object whose real hash is -1
		// recomputes it on each call.
		if (hashCode != -1) {
			return hashCode;
		}
		if (getSubjectX500Principal() == null) {
			// Combines both parts as text, e.g. hashes 12 and 7 give the key "12/7"; consistent
			// with equals, which compares issuer and serial.
			String key = issuer.hashCode() + "/" + serial.hashCode();
			hashCode = key.hashCode();
		} else {
			hashCode = getSubjectX500Principal().hashCode();
		}
		return hashCode;
	}

}
