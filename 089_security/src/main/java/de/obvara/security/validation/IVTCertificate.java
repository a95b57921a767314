package de.obvara.security.validation;

import java.util.Date;

/**
 * Read access to certificate fields; the field getters describe each value as present only if any,
 * so callers must allow for a missing value.
 */
public interface IVTCertificate extends IValidationTarget {

	/** returns the Country attribute of the certificate subject field if any */
	public String getCountry();

	/** returns the EMail attribute of the certificate subject field if any */
	public String getEMail();

	/** returns the GivenName attribute of the certificate subject field if any */
	public String getGivenName();

	/**
	 * returns the CommonName attribute of the certificate issuer field if any
	 */
	public String getIssuerCommonName();

	/** returns the certificate issuer as an X500 String in RFC2253 format */
	public String getIssuerName();

	/** returns the Locality attribute of the certificate subject field if any */
	public String getLocality();

	/** returns the Organization attribute of the certificate subject field if any */
	public String getOrganization();

	/** returns the OrganizationalUnit attribute of the certificate subject field if any */
	public String getOrganizationalUnit();

	/** returns the Pseudonym attribute of the certificate subject field if any */
	public String getPseudonym();

	/** returns the States attribute of the certificate subject field if any */
	public String getState();

	/**
	 * returns the CommonName attribute of the certificate subject field if any
	 */
	public String getSubjectCommonName();

	/** returns the Certificate Subject as an X500 String in RFC2253 format */
	public String getSubjectName();

	/** returns the Surname attribute of the certificate subject field if any */
	public String getSurname();

	/** returns the certificates Validity Start Date */
	public Date getValidFrom();

	/** returns the certificates Validity End Date */
	public Date getValidTo();

}
