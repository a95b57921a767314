package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A helper object for resolving properties to interesting entities of a certificate.
 * 
 */
public class X509CertificateResolver {
	private final IX509Certificate certificate;

	/**
	 * Resolve to the provided certificate.
	 * 
	 * @param certificate
	 *            A non {@code null} {@code IX509Certificate} to be resolved.
	 */
	public X509CertificateResolver(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Only public key certificates carry an alias; other certificates resolve to null.
	 */
	public String getAlias() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ((IX509PublicKeyCertificate) certificate).getAlias();
		}
		return null;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * The certificates "IssuerX500Principal" as a string.
	 * 
	 * @return The certificates "IssuerX500Principal" as a string.
	 */
	public String getIssuer() {
		// Throws if the certificate is null, since the constructor does not check it.
		return certificate.getIssuerX500Principal().toString();
	}

	public String getSerialNumber() {
		return CertificateTools.getSerialNumber(certificate);
	}

	/**
	 * The certificates "SubjectX500Principal" as a string.
	 * 
	 * @return The certificates "SubjectX500Principal" as a string.
	 */
	public String getSubject() {
		return certificate.getSubjectX500Principal().toString();
	}

	/**
	 * Null for certificates that are not public key certificates.
	 */
	public String getUsage() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ((IX509PublicKeyCertificate) certificate)
					.getCertificateUsage().getName();
		}
		return null;
	}

}
