/*
 * Identifies one cached OCSP response by three values: the checked certificate's reference, its
 * issuer's reference and the responder URL. All three take part in equality and hashing. The key
 * is a mutable bean, so its fields must not be changed after it is placed in a map, or the map can
 * no longer find it by hash.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

public class OCSPCacheKey {
	private IX509CertificateReference certificate;

	private IX509CertificateReference issuerCertificate;

	private String url;

	public OCSPCacheKey() {
		super();
	}

	@Override
	public boolean equals(Object obj) {
		// This also returns false for null, since instanceof is false for null.
		if (!(obj instanceof OCSPCacheKey)) {
			return false;
		}
		OCSPCacheKey other = (OCSPCacheKey) obj;
		// Each field is compared the same way: two nulls match, a null never matches a non-null,
		// and otherwise the field's equals decides.
		if (getCertificate() == null) {
			if (other.getCertificate() != null) {
				return false;
			}
		} else if (!getCertificate().equals(other.getCertificate())) {
			return false;
		}
		if (getIssuerCertificate() == null) {
			if (other.getIssuerCertificate() != null) {
				return false;
			}
		} else if (!getIssuerCertificate()
				.equals(other.getIssuerCertificate())) {
			return false;
		}
		if (getUrl() == null) {
			if (other.getUrl() != null) {
				return false;
			}
		} else if (!getUrl().equals(other.getUrl())) {
			return false;
		}
		return true;
	}

	public IX509CertificateReference getCertificate() {
		return certificate;
	}

	public IX509CertificateReference getIssuerCertificate() {
		return issuerCertificate;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		// Joins the three field hashes with slashes, leaving a null field empty, then hashes the
		// string. For example, certificate hash 12, no issuer and URL hash 7 give
		// "12//7".hashCode(). Keys that are equal by equals build the same string, so they hash
		// alike.
		StringBuilder sb = new StringBuilder();
		if (getCertificate() != null) {
			sb.append(getCertificate().hashCode());
		}
		sb.append("/");
		if (getIssuerCertificate() != null) {
			sb.append(getIssuerCertificate().hashCode());
		}

		sb.append("/");
		if (getUrl() != null) {
			sb.append(getUrl().hashCode());
		}

		return sb.toString().hashCode();
	}

	public void setCertificate(IX509CertificateReference certificate) {
		this.certificate = certificate;
	}

	public void setIssuerCertificate(IX509CertificateReference issuerCertificate) {
		this.issuerCertificate = issuerCertificate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Certificate: ").append(getCertificate()).append(StringTools.LS);
		sb.append("Issuer Certificate: ").append(getIssuerCertificate()).append(
				StringTools.LS);
		sb.append("URL: ").append(getUrl()).append(StringTools.LS);
		return sb.toString();
	}

}
