package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.security.cert.CertificateException;
import java.security.cert.X509CRLSelector;

import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The criteria for a CRL lookup.
 */
public interface IX509CRLSelector {

	/**
	 * @return The certificate whose revocation state is checked, or null.
	 */
	public IX509Certificate getCertificateChecking();

	/**
	 * @return The date the CRL must be valid at, or null for any date.
	 */
	public Date getDateAndTime();

	/**
	 * @return The CRL issuers accepted, or null for any issuer.
	 */
	public Collection<X500Principal> getIssuers();


	/**
	 * The same criteria as a JDK selector, for lookups in a {@link java.security.cert.CertStore}.
	 * The certificate checked is carried over only if it is a public key certificate.
	 */
	public default X509CRLSelector toJavaSelector() {
		X509CRLSelector result = new X509CRLSelector();
		// Null issuers means any issuer; adding none to the JDK selector also matches any issuer.
		if (getIssuers() != null) {
			for (X500Principal issuer : getIssuers()) {
				result.addIssuer(issuer);
			}
		}
		// A null date leaves the JDK date criterion unset.
		result.setDateAndTime(getDateAndTime());
		// Other certificate kinds can not be converted; they are skipped, so matching is then not
		// restricted by certificate.
		if (getCertificateChecking() instanceof IX509PublicKeyCertificate) {
			try {
				result.setCertificateChecking(
						((IX509PublicKeyCertificate) getCertificateChecking()).toJavaCertificate());
			} catch (CertificateException e) {
				// The method declares no checked exceptions, so a conversion failure is rethrown
				// unchecked.
				throw new IllegalArgumentException(e);
			}
		}
		return result;
	}
}
