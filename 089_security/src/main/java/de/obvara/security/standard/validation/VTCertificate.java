/*
 * Exposes an X.509 certificate as a validation target, reading the subject and issuer name parts
 * and the validity period from it. Each name getter builds a fresh X500PrincipalInfo from the
 * certificate's subject or issuer principal and reads one attribute from it, so nothing is cached
 * between calls. When the principal is missing, the common-name getters return an empty string and
 * the other name getters return null. Validity dates come straight from notBefore and notAfter.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.validation.IVTCertificate;

import java.util.Date;

public class VTCertificate implements IVTCertificate {

	/**
	 * Set once in the constructor and returned by both getCertificate and getImpl.
	 */
	private IX509Certificate certificate;

	public VTCertificate(IX509Certificate certificateImpl) {
		this.certificate = certificateImpl;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getCountry()
	 */
	@Override
	public String getCountry() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getCountry();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getEMail()
	 */
	@Override
	public String getEMail() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getEMail();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getGivenName()
	 */
	@Override
	public String getGivenName() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getGivenName();
	}

	@Override
	public Object getImpl() {
		return getCertificate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getIssuerCommonName()
	 */
	@Override
	public String getIssuerCommonName() {
		X500PrincipalInfo principal = getIssuerPrincipalInfo();
		if (principal == null) {
			// Returns an empty string rather than null when the issuer principal is missing;
			// getIssuerName returns null in the same case.
			return "";
		}
		return principal.getCommonName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getIssuerName()
	 */
	@Override
	public String getIssuerName() {
		X500PrincipalInfo principal = getIssuerPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getName();
	}

	/**
	 * @return X500PrincipalInfo
	 */
	public X500PrincipalInfo getIssuerPrincipalInfo() {
		// The principal is fetched twice, once for the null check and once for the wrapper, and
		// each call creates a new X500PrincipalInfo.
		if (getCertificate().getIssuerX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(getCertificate().getIssuerX500Principal());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getLocality()
	 */
	@Override
	public String getLocality() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getLocality();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getOrganization()
	 */
	@Override
	public String getOrganization() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getOrganization();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.validation.IVTCertificate#getOrganizationalUnit()
	 */
	@Override
	public String getOrganizationalUnit() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getOrganizationalUnit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getPseudonym()
	 */
	@Override
	public String getPseudonym() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getPseudonym();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getState()
	 */
	@Override
	public String getState() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getSubjectCommonName()
	 */
	@Override
	public String getSubjectCommonName() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			// As with getIssuerCommonName, a missing subject principal gives an empty string.
			return "";
		}
		return principal.getCommonName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getSubjectName()
	 */
	@Override
	public String getSubjectName() {
		// Returns the subject's common name, the same value as getSubjectCommonName, except that a
		// missing principal gives null here.
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getCommonName();
	}

	/**
	 * @return X500PrincipalInfo
	 */
	public X500PrincipalInfo getSubjectPrincipalInfo() {
		// Follows the same pattern as getIssuerPrincipalInfo but reads the subject principal. All
		// the subject name getters go through this method.
		if (getCertificate().getSubjectX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(getCertificate().getSubjectX500Principal());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getSurname()
	 */
	@Override
	public String getSurname() {
		X500PrincipalInfo principal = getSubjectPrincipalInfo();
		if (principal == null) {
			return null;
		}
		return principal.getSurname();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getValidFrom()
	 */
	@Override
	public Date getValidFrom() {
		// Reads the field directly rather than through getCertificate; both give the same object.
		return certificate.getNotBefore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.validation.IVTCertificate#getValidTo()
	 */
	@Override
	public Date getValidTo() {
		return certificate.getNotAfter();
	}

}
