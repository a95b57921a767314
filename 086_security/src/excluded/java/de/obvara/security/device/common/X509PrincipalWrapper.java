/*
 * Exposes an X.509 principal through simple getters and boolean flags, each of which reads one
 * fact from the principal or its Java certificate. The key usage flags pass fixed usage names to
 * isKeyUsage. The support flags call supportsApplication with fixed application ids. Encoding
 * errors and application errors are caught and turned into an empty string or false, so callers
 * never see these checked exceptions.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.encoding.Base64;

import java.security.cert.CertificateEncodingException;

public class X509PrincipalWrapper extends PrincipalWrapper {

	/**
	 * The principal must be an IX509Principal, because getPrincipal casts it on every call and
	 * would throw ClassCastException otherwise.
	 */
	protected X509PrincipalWrapper(IPrincipal principal) {
		super(principal);
	}

	public String getCertificateBase64() {
		String certificateBase64 = "";
		try {
			byte[] encodedCertificate = getPrincipal().getEncodedCertificate();
			// Base64 of the encoded certificate bytes, turned into a String with the platform
			// default charset.
			certificateBase64 = new String(Base64.encode(encodedCertificate));
		} catch (CertificateEncodingException e) {
			// falls back to an empty string
		}
		return certificateBase64;
	}

	public String getIssuer() {
		// Uses the string form of the Java certificate's issuer X500Principal, not the principal's
		// getIssuerLabel.
		return getPrincipal().getJavaCertificate().getIssuerX500Principal().toString();
	}

	@Override
	protected IX509Principal getPrincipal() {
		// Narrows the superclass result so the X.509 methods below can be called without casts.
		return (IX509Principal) super.getPrincipal();
	}

	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	public String getSignatureAlgorithm() {
		// No cast is needed here because IX509Principal is assignable to
		// IX509PublicKeyCertificateOwner.
		IX509PublicKeyCertificateOwner x509PublicKeyCertificateHolder = getPrincipal();
		IX509PublicKeyCertificate x509PublicKeyCertificate = x509PublicKeyCertificateHolder.getX509PublicKeyCertificate();
		return x509PublicKeyCertificate.getSigAlgName();
	}

	public String getSubject() {
		return getPrincipal().getJavaCertificate().getSubjectX500Principal().toString();
	}

	public boolean isKeyOwner() {
		return getPrincipal().isKeyOwner();
	}

	public boolean isKeyUsageCrlSign() {
		// The names passed to isKeyUsage follow the X.509 key usage bit names, such as cRLSign and
		// digitalSignature.
		return getPrincipal().isKeyUsage("cRLSign");
	}

	public boolean isKeyUsageDataEncipherment() {
		return getPrincipal().isKeyUsage("dataEncipherment");
	}

	public boolean isKeyUsageDecipherOnly() {
		return getPrincipal().isKeyUsage("decipherOnly");
	}

	public boolean isKeyUsageDigitalSignature() {
		return getPrincipal().isKeyUsage("digitalSignature");
	}

	public boolean isKeyUsageEncipherOnly() {
		return getPrincipal().isKeyUsage("encipherOnly");
	}

	public boolean isKeyUsageKeyAgreement() {
		return getPrincipal().isKeyUsage("keyAgreement");
	}

	public boolean isKeyUsageKeyCertSign() {
		return getPrincipal().isKeyUsage("keyCertSign");
	}

	public boolean isKeyUsageKeyEncipherment() {
		return getPrincipal().isKeyUsage("keyEncipherment");
	}

	public boolean isKeyUsageNonRepudiation() {
		return getPrincipal().isKeyUsage("nonRepudiation");
	}

	public boolean isQualified() {
		return getPrincipal().isQualified();
	}

	public boolean isSupportsAuthentication() {
		try {
			// An exception from the principal is reported as false, the same result as an
			// unsupported application.
			return getPrincipal().supportsApplication("Authentication");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsEncryption() {
		try {
			return getPrincipal().supportsApplication("Encryption");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsSignature() {
		try {
			return getPrincipal().supportsApplication("Signature");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		// Only the serial number is printed. For example, if getSerialNumber returns 1A2B, the
		// result is serial=1A2B.
		StringBuilder sb = new StringBuilder();
		sb.append("serial=");
		sb.append(getSerialNumber());
		return sb.toString();
	}

}
