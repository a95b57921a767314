/*
 * Groups a certificate reference, its issuer reference and a URL into one value that can act as a
 * key when caching OCSP status. equals compares all three fields pairwise and treats two nulls as
 * equal. hashCode joins the three field hashes with "/" separators and hashes the resulting
 * string, so equal keys always give equal hashes. The fields stay mutable through the setters, so
 * a key must not be changed while it sits in a hash-based collection, or it can no longer be
 * found.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

/**
 * A key for caching OCSP status.
 * 
 */
public class OCSPCacheKey {
	private IX509CertificateReference certificate;

	private IX509CertificateReference issuerCertificate;

	private String url;

	@Override
	public boolean equals(Object o) {
		// The instanceof test also rejects null, so equals(null) returns false.
		if (!(o instanceof OCSPCacheKey)) {
			return false;
		}
		OCSPCacheKey other = (OCSPCacheKey) o;
		if (this.getCertificate() == null) {
			if (other.getCertificate() != null)
				return false;
		} else if (!this.getCertificate().equals(other.getCertificate()))
			return false;
		if (this.getIssuerCertificate() == null) {
			if (other.getIssuerCertificate() != null)
				return false;
		} else if (!this.getIssuerCertificate().equals(
				other.getIssuerCertificate()))
			return false;
		if (this.getUrl() == null) {
			if (other.getUrl() != null)
				return false;
		} else if (!this.getUrl().equals(other.getUrl()))
			return false;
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
		// A null field adds an empty segment, e.g. only a URL whose hash is 7 builds "//7". The
		// separators keep field boundaries apart, so hashes 1 and 23 ("1/23/") differ from 12 and
		// 3 ("12/3/").
		StringBuilder buffer = new StringBuilder();
		if (getCertificate() != null) {
			buffer.append(getCertificate().hashCode());
		}
		buffer.append("/");
		if (getIssuerCertificate() != null) {
			buffer.append(getIssuerCertificate().hashCode());
		}
		buffer.append("/");
		if (getUrl() != null) {
			buffer.append(getUrl().hashCode());
		}
		return buffer.toString().hashCode();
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
		StringBuilder buffer = new StringBuilder();
		buffer.append("Certificate: ").append(getCertificate()).append(
				StringTools.LS);
		buffer.append("Issuer Certificate: ").append(getIssuerCertificate())
				.append(StringTools.LS);
		buffer.append("URL: ").append(getUrl()).append(StringTools.LS);
		return buffer.toString();
	}

}
