/*
 * Matches attribute certificates against stored reference values. For the holder these are the
 * serial number, subject name and issuer name; for the issuer they are the serial number and
 * subject name. The createFrom helpers fill these values from an attribute certificate, a
 * certificate selector or a public key certificate, and setters can change them later. accept
 * rejects every other certificate kind and checks each criterion only when it is set.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

public class ReferencedAttributeCertificateSelector implements
		IX509CertificateFilter {

	/**
	 * Copies all five criteria, so another attribute certificate matches only if its holder and
	 * issuer agree with this one wherever both sides carry a value.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509AttributeCertificate attrCert) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(attrCert.getSubject()
				.getSerialNumber());
		selector.setSubjectSubjectX500Principal(attrCert.getSubject()
				.getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(attrCert.getSubject()
				.getIssuerX500Principal());
		selector.setIssuerSerialNumber(attrCert.getIssuer().getSerialNumber());
		selector.setIssuerSubjectX500Principal(attrCert.getIssuer()
				.getSubjectX500Principal());
		return selector;
	}

	/**
	 * Only the three holder criteria are set. The issuer criteria stay null and are not checked,
	 * so attribute certificates from any issuer can match.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509CertificateSelector certSelector) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certSelector.getSerialNumber());
		selector.setSubjectSubjectX500Principal(certSelector.getSubject());
		selector.setSubjectIssuerX500Principal(certSelector.getIssuer());
		return selector;
	}

	/**
	 * Uses the public key certificate's own serial, subject and issuer, so attribute certificates
	 * whose holder refers to this certificate match.
	 */
	public static ReferencedAttributeCertificateSelector createFrom(
			IX509PublicKeyCertificate certificate) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certificate.getSerialNumber());
		selector.setSubjectSubjectX500Principal(certificate
				.getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(certificate
				.getIssuerX500Principal());
		return selector;
	}

	private BigInteger subjectSerialNumber;

	private X500Principal subjectSubjectX500Principal;

	private X500Principal subjectIssuerX500Principal;

	private BigInteger issuerSerialNumber;

	private X500Principal issuerSubjectX500Principal;

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de
	 * .obvara.security.certificate.IX509Certificate)
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// Certificates of any other kind are rejected, even when every criterion is null.
		if (certificate instanceof IX509AttributeCertificate) {
			IX509AttributeCertificate attr = (IX509AttributeCertificate) certificate;
			// Each check fails only when both the criterion and the certificate's value are
			// present and differ, so a missing value on the certificate passes. For example, a
			// criterion serial of 5 passes against a holder serial of null but fails against 7.
			if (subjectSerialNumber != null) {
				BigInteger attrSerialNumber = attr.getSubject()
						.getSerialNumber();
				if (attrSerialNumber != null
						&& !attrSerialNumber.equals(subjectSerialNumber)) {
					return false;
				}
			}
			if (subjectSubjectX500Principal != null) {
				X500Principal attrPrincipal = attr.getSubject()
						.getSubjectX500Principal();
				if (attrPrincipal != null
						&& !attrPrincipal.equals(subjectSubjectX500Principal)) {
					return false;
				}
			}
			if (subjectIssuerX500Principal != null) {
				X500Principal attrPrincipal = attr.getSubject()
						.getIssuerX500Principal();
				if (attrPrincipal != null
						&& !attrPrincipal.equals(subjectIssuerX500Principal)) {
					return false;
				}
			}
			if (issuerSerialNumber != null) {
				BigInteger attrSerialNumber = attr.getIssuer()
						.getSerialNumber();
				if (attrSerialNumber != null
						&& !attrSerialNumber.equals(issuerSerialNumber)) {
					return false;
				}
			}
			if (issuerSubjectX500Principal != null) {
				X500Principal attrPrincipal = attr.getIssuer()
						.getSubjectX500Principal();
				if (attrPrincipal != null
						&& !attrPrincipal.equals(issuerSubjectX500Principal)) {
					return false;
				}
			}
			// Every criterion either matched or was skipped, so with no criteria set any attribute
			// certificate is accepted.
			return true;
		}
		return false;
	}

	public BigInteger getIssuerSerialNumber() {
		return issuerSerialNumber;
	}

	public X500Principal getIssuerSubjectX500Principal() {
		return issuerSubjectX500Principal;
	}

	public X500Principal getSubjectIssuerX500Principal() {
		return subjectIssuerX500Principal;
	}

	public BigInteger getSubjectSerialNumber() {
		return subjectSerialNumber;
	}

	public X500Principal getSubjectSubjectX500Principal() {
		return subjectSubjectX500Principal;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#isX509NonRepudiation
	 * ()
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	public void setIssuerSerialNumber(BigInteger issuerSerialNumber) {
		this.issuerSerialNumber = issuerSerialNumber;
	}

	public void setIssuerSubjectX500Principal(
			X500Principal issuerSubjectX500Principal) {
		this.issuerSubjectX500Principal = issuerSubjectX500Principal;
	}

	public void setSubjectIssuerX500Principal(
			X500Principal subjectIssuerX500Principal) {
		this.subjectIssuerX500Principal = subjectIssuerX500Principal;
	}

	public void setSubjectSerialNumber(BigInteger subjectSerialNumer) {
		this.subjectSerialNumber = subjectSerialNumer;
	}

	public void setSubjectSubjectX500Principal(
			X500Principal subjectSubjectX500Principal) {
		this.subjectSubjectX500Principal = subjectSubjectX500Principal;
	}

}
