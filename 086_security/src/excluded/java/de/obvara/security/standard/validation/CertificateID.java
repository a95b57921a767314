package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * A CertificateID represents the minimum information about a
 * {@link IX509Certificate} that is needed to identify it. This class does not
 * contain all the properties of the IX509Certificate, only subject, issuer,
 * serial number and issuer unique ID.
 */
public class CertificateID implements IX509CertificateReference {

	/**
	 * Copies only the four identifying fields; the array of unique ID bits is shared, not cloned.
	 */
	public static CertificateID create(IX509Certificate certificate) {
		CertificateID id = new CertificateID();
		id.setSubjectX500Principal(certificate.getSubjectX500Principal());
		id.setIssuerX500Principal(certificate.getIssuerX500Principal());
		id.setSerialNumber(certificate.getSerialNumber());
		id.setIssuerUniqueID(certificate.getIssuerUniqueID());
		return id;
	}

	private X500Principal subjectX500Principal;
	private X500Principal issuerX500Principal;
	private BigInteger serialNumber;
	private boolean[] issuerUniqueID;

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Also false for null and for other IX509CertificateReference implementations, even when
		// their fields match.
		if (!(obj instanceof CertificateID)) {
			return false;
		}
		CertificateID other = (CertificateID) obj;
		// this construct for null handling looks ugly but is needed to
		// avoid exceptions during equals() calls on null objects
		if (getSerialNumber() == null) {
			if (other.getSerialNumber() != null)
				return false;
		} else if (!getSerialNumber().equals(other.getSerialNumber()))
			return false;
		if (getSubjectX500Principal() == null) {
			if (other.getSubjectX500Principal() != null)
				return false;
		} else if (!getSubjectX500Principal().equals(
				other.getSubjectX500Principal()))
			return false;
		if (getIssuerX500Principal() == null) {
			if (other.getIssuerX500Principal() != null)
				return false;
		} else if (!getIssuerX500Principal().equals(
				other.getIssuerX500Principal()))
			return false;

		// Arrays are compared by content, so two separately built IDs with equal bits are equal.
		if (getIssuerUniqueID() == null) {
			if (other.getIssuerUniqueID() != null)
				return false;
		} else if (!Arrays.equals(getIssuerUniqueID(),
				other.getIssuerUniqueID()))
			return false;

		return true;
	}

	/**
	 * @see IX509CertificateReference#getIssuerUniqueID()
	 */
	@Override
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	/**
	 * @see IX509CertificateReference#getIssuerX500Principal()
	 */
	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	/**
	 * @see IX509CertificateReference#getSerialNumber()
	 */
	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @see IX509CertificateReference#getSubjectX500Principal()
	 */
	@Override
	public X500Principal getSubjectX500Principal() {
		return subjectX500Principal;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Null fields contribute nothing but the separators are kept, so a value cannot shift into
		// another field's slot. Example: subject hash 5 with no serial gives "5///", which differs
		// from "/5//".
		StringBuilder buf = new StringBuilder();
		if (getSubjectX500Principal() != null)
			buf.append(getSubjectX500Principal().hashCode());
		buf.append("/");
		if (getSerialNumber() != null)
			buf.append(getSerialNumber().hashCode());
		buf.append("/");
		if (getIssuerX500Principal() != null)
			buf.append(getIssuerX500Principal().hashCode());
		buf.append("/");
		if (getIssuerUniqueID() != null)
			buf.append(Arrays.hashCode(getIssuerUniqueID()));
		return buf.toString().hashCode();
	}

	/**
	 * @param issuerUniqueID
	 *            the issuerUniqueID to set
	 */
	public void setIssuerUniqueID(boolean[] issuerUniqueID) {
		this.issuerUniqueID = issuerUniqueID;
	}

	/**
	 * @param issuerX500Principal
	 *            the issuerX500Principal to set
	 */
	public void setIssuerX500Principal(X500Principal issuerX500Principal) {
		this.issuerX500Principal = issuerX500Principal;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @param subjectX500Principal
	 *            the subjectX500Principal to set
	 */
	public void setSubjectX500Principal(X500Principal subjectX500Principal) {
		this.subjectX500Principal = subjectX500Principal;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Null fields print as "null"; one line per field, separated by the platform line
		// separator.
		StringBuilder buf = new StringBuilder();
		buf.append("Subject: ").append(getSubjectX500Principal()).append(
				StringTools.LS);
		buf.append("Serial Number: ").append(getSerialNumber()).append(
				StringTools.LS);
		buf.append("Issuer: ").append(getIssuerX500Principal()).append(
				StringTools.LS);
		buf.append("Issuer Unique ID: ").append(
				Arrays.toString(getIssuerUniqueID())).append(StringTools.LS);
		return buf.toString();
	}

}
