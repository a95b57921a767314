/*
 * Value object that identifies a certificate by four values: subject, issuer, serial number and
 * issuer unique ID. create copies these four values from a certificate. equals compares all four
 * with null-aware checks, and hashCode combines the same four, so equal instances hash alike and
 * can serve as map or set keys. Because the setters keep the fields mutable, changing an instance
 * after inserting it into a hashed collection breaks lookups.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * An implementation for a {@link IX509CertificateReference}.
 * 
 */
public class CertificateID implements IX509CertificateReference {

	/**
	 * Reads the four identifying values through the certificate's getters; the certificate itself
	 * is not kept.
	 */
	public static CertificateID create(IX509Certificate certificate) {
		CertificateID certificateID = new CertificateID();
		certificateID.setSubjectX500Principal(certificate
				.getSubjectX500Principal());
		certificateID.setIssuerX500Principal(certificate
				.getIssuerX500Principal());
		certificateID.setSerialNumber(certificate.getSerialNumber());
		certificateID.setIssuerUniqueID(certificate.getIssuerUniqueID());
		return certificateID;
	}

	/**
	 * Compared by content with Arrays.equals, so two distinct arrays {true, false} match each
	 * other.
	 */
	private boolean[] issuerUniqueID;

	private X500Principal issuerX500Principal;

	private BigInteger serialNumber;

	private X500Principal subjectX500Principal;

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for a null argument.
		if (!(obj instanceof CertificateID)) {
			return false;
		}
		CertificateID other = (CertificateID) obj;
		// Each field follows the same pattern: both null counts as equal, one null does not, and
		// the method returns at the first mismatch.
		if (getSerialNumber() == null) {
			if (other.getSerialNumber() != null) {
				return false;
			}
		} else if (!getSerialNumber().equals(other.getSerialNumber())) {
			return false;
		}
		if (getSubjectX500Principal() == null) {
			if (other.getSubjectX500Principal() != null) {
				return false;
			}
		} else if (!getSubjectX500Principal().equals(
				other.getSubjectX500Principal())) {
			return false;
		}
		if (getIssuerX500Principal() == null) {
			if (other.getIssuerX500Principal() != null) {
				return false;
			}
		} else if (!getIssuerX500Principal().equals(
				other.getIssuerX500Principal())) {
			return false;
		}
		if (getIssuerUniqueID() == null) {
			if (other.getIssuerUniqueID() != null) {
				return false;
			}
		} else if (!Arrays.equals(getIssuerUniqueID(), other.getIssuerUniqueID())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return subjectX500Principal;
	}

	@Override
	public int hashCode() {
		// Joins the four component hashes with "/" and hashes that string. A null component leaves
		// an empty slot, so all-null fields give "///". Equal fields produce equal component
		// hashes, which keeps this consistent with equals.
		StringBuilder sb = new StringBuilder();
		if (getSubjectX500Principal() != null) {
			sb.append(getSubjectX500Principal().hashCode());
		}
		sb.append("/");
		if (getSerialNumber() != null) {
			sb.append(getSerialNumber().hashCode());
		}
		sb.append("/");
		if (getIssuerX500Principal() != null) {
			sb.append(getIssuerX500Principal().hashCode());
		}
		sb.append("/");
		if (getIssuerUniqueID() != null) {
			sb.append(Arrays.hashCode(getIssuerUniqueID()));
		}
		return sb.toString().hashCode();
	}

	public void setIssuerUniqueID(boolean[] issuerUniqueID) {
		this.issuerUniqueID = issuerUniqueID;
	}

	public void setIssuerX500Principal(X500Principal issuerX500Principal) {
		this.issuerX500Principal = issuerX500Principal;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubjectX500Principal(X500Principal subjectX500Principal) {
		this.subjectX500Principal = subjectX500Principal;
	}

	@Override
	public String toString() {
		// Prints one labelled line per field, each ending with StringTools.LS. Null fields print
		// as "null", including a null issuer unique ID passed through Arrays.toString.
		StringBuilder sb = new StringBuilder();
		sb.append("Subject: ").append(getSubjectX500Principal()).append(
				StringTools.LS);
		sb.append("Serial Number: ").append(getSerialNumber()).append(
				StringTools.LS);
		sb.append("Issuer: ").append(getIssuerX500Principal()).append(
				StringTools.LS);
		sb.append("Issuer Unique ID: ").append(Arrays.toString(getIssuerUniqueID())).append(
				StringTools.LS);
		return sb.toString();
	}

}
