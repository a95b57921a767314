/*
 * Matches attribute certificates against up to five criteria. Three of them describe the
 * certificate referenced as the holder, or subject: its serial number, subject principal and
 * issuer principal. The other two describe the attribute certificate's issuer: its serial number
 * and subject principal. Each of the three createFrom factories fills a subset of these fields,
 * and accept compares only the fields that are set. A null criterion, and also a null value read
 * from the candidate, both count as a match. Other certificate types are never accepted.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * A selector implementation that can be used to find an
 * {@link IX509AttributeCertificate} that reference a public key certificate at
 * all.
 * 
 */
public class ReferencedAttributeCertificateSelector implements IX509CertificateFilter {

	/**
	 * Copies all five criteria from an existing attribute certificate, both the holder reference
	 * and the issuer, so the result accepts attribute certificates with the same holder and
	 * issuer.
	 */
	static public ReferencedAttributeCertificateSelector createFrom(IX509AttributeCertificate certificate) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certificate.getSubject().getSerialNumber());
		selector.setSubjectSubjectX500Principal(certificate.getSubject().getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(certificate.getSubject().getIssuerX500Principal());
		selector.setIssuerSerialNumber(certificate.getIssuer().getSerialNumber());
		selector.setIssuerSubjectX500Principal(certificate.getIssuer().getSubjectX500Principal());
		return selector;
	}

	/**
	 * Fills only the holder criteria from the selector's serial number, subject and issuer. The
	 * two issuer criteria stay null, so any attribute certificate issuer passes.
	 */
	static public ReferencedAttributeCertificateSelector createFrom(IX509CertificateSelector certificate) {
		ReferencedAttributeCertificateSelector result = new ReferencedAttributeCertificateSelector();
		result.setSubjectSerialNumber(certificate.getSerialNumber());
		result.setSubjectSubjectX500Principal(certificate.getSubject());
		result.setSubjectIssuerX500Principal(certificate.getIssuer());
		return result;
	}

	/**
	 * The certificate's own serial number, subject and issuer become the holder criteria. The
	 * result therefore accepts attribute certificates whose holder refers to this public key
	 * certificate, from any issuer.
	 */
	static public ReferencedAttributeCertificateSelector createFrom(IX509PublicKeyCertificate certificate) {
		ReferencedAttributeCertificateSelector selector = new ReferencedAttributeCertificateSelector();
		selector.setSubjectSerialNumber(certificate.getSerialNumber());
		selector.setSubjectSubjectX500Principal(certificate.getSubjectX500Principal());
		selector.setSubjectIssuerX500Principal(certificate.getIssuerX500Principal());
		return selector;
	}

	/**
	 * Each criterion below is optional: null leaves that aspect unchecked in accept.
	 */
	private BigInteger subjectSerialNumber;

	private X500Principal subjectSubjectX500Principal;

	private X500Principal subjectIssuerX500Principal;

	private BigInteger issuerSerialNumber;

	private X500Principal issuerSubjectX500Principal;

	/**
	 * Create a new empty selector
	 * 
	 */
	public ReferencedAttributeCertificateSelector() {
		super();
	}

	/**
	 * Each check rejects only when both sides are non-null and differ. Example: with
	 * subjectSerialNumber 5, a holder serial of 7 is rejected, but a holder with no serial number,
	 * which reads as null, still passes. With no criteria set, every attribute certificate is
	 * accepted.
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		if (certificate instanceof IX509AttributeCertificate) {
			IX509AttributeCertificate x509AttributeCertificate = (IX509AttributeCertificate) certificate;
			if (subjectSerialNumber != null) {
				BigInteger serialNumber = x509AttributeCertificate.getSubject().getSerialNumber();
				if ((serialNumber != null) && !serialNumber.equals(subjectSerialNumber)) {
					return false;
				}
			}
			if (subjectSubjectX500Principal != null) {
				X500Principal subject = x509AttributeCertificate.getSubject().getSubjectX500Principal();
				if ((subject != null) && !subject.equals(subjectSubjectX500Principal)) {
					return false;
				}
			}
			if (subjectIssuerX500Principal != null) {
				X500Principal issuer = x509AttributeCertificate.getSubject().getIssuerX500Principal();
				if ((issuer != null) && !issuer.equals(subjectIssuerX500Principal)) {
					return false;
				}
			}
			if (issuerSerialNumber != null) {
				BigInteger serialNumber = x509AttributeCertificate.getIssuer().getSerialNumber();
				if ((serialNumber != null) && !serialNumber.equals(issuerSerialNumber)) {
					return false;
				}
			}
			if (issuerSubjectX500Principal != null) {
				X500Principal subject = x509AttributeCertificate.getIssuer().getSubjectX500Principal();
				if ((subject != null) && !subject.equals(issuerSubjectX500Principal)) {
					return false;
				}
			}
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

	/**
	 * Always false, whichever criteria are set.
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	public void setIssuerSerialNumber(BigInteger serialNumber) {
		this.issuerSerialNumber = serialNumber;
	}

	public void setIssuerSubjectX500Principal(X500Principal issuerPrincipal) {
		this.issuerSubjectX500Principal = issuerPrincipal;
	}

	public void setSubjectIssuerX500Principal(X500Principal subjectPrincipal) {
		this.subjectIssuerX500Principal = subjectPrincipal;
	}

	public void setSubjectSerialNumber(BigInteger serialNumber) {
		this.subjectSerialNumber = serialNumber;
	}

	/**
	 * Despite its parameter name, the value is stored as the holder's subject principal, which
	 * accept compares with getSubject().getSubjectX500Principal().
	 */
	public void setSubjectSubjectX500Principal(X500Principal issuerPrincipal) {
		this.subjectSubjectX500Principal = issuerPrincipal;
	}

}
