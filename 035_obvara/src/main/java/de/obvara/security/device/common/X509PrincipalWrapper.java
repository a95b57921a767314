/*
 * Exposes display-ready properties of an X.509 principal: the certificate as Base64 text, issuer
 * and subject names, serial number, signature algorithm, key usage flags and supported
 * applications. Every accessor reads through the overridden getPrincipal, which casts the
 * principal held by the superclass to IX509Principal. The wrapped principal must therefore be of
 * that type, or each accessor fails with a ClassCastException. Where the principal's call declares
 * a checked exception, the accessor returns a neutral value ("" or false) instead of propagating
 * it.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.encoding.Base64;

import java.security.cert.CertificateEncodingException;

/**
 * A wrapper around an {@link IX509Principal}.
 * 
 * 
 */
public class X509PrincipalWrapper extends PrincipalWrapper {

	/**
	 * The constructor accepts any IPrincipal; the X.509 type is enforced only later, by the cast
	 * in getPrincipal.
	 */
	protected X509PrincipalWrapper(IPrincipal principal) {
		super(principal);
	}

	/**
	 * An encoding failure yields the empty string rather than an exception, so an empty result
	 * means the certificate could not be encoded.
	 */
	public String getCertificateBase64() {
		try {
			return new String(Base64.encode(getPrincipal()
					.getEncodedCertificate()));
		} catch (CertificateEncodingException e) {
			return "";
		}
	}

	/**
	 * The issuer distinguished name comes from the standard Java certificate, rendered by
	 * X500Principal.toString.
	 */
	public String getIssuer() {
		return getPrincipal().getJavaCertificate().getIssuerX500Principal()
				.toString();
	}

	/**
	 * This covariant override narrows the return type so the accessors below can call
	 * X.509-specific methods without casting.
	 */
	@Override
	protected IX509Principal getPrincipal() {
		return (IX509Principal) super.getPrincipal();
	}

	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	public String getSignatureAlgorithm() {
		return getPrincipal().getX509PublicKeyCertificate().getSigAlgName();
	}

	public String getSubject() {
		return getPrincipal().getJavaCertificate().getSubjectX500Principal()
				.toString();
	}

	public boolean isKeyOwner() {
		return getPrincipal().isKeyOwner();
	}

	/**
	 * Each isKeyUsage method passes one X.509 key usage name string to the principal, which
	 * decides whether that usage is set.
	 */
	public boolean isKeyUsageCrlSign() {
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

	/**
	 * The three isSupports methods report a SecurityApplicationException from supportsApplication
	 * as false, so an error and "not supported" look the same to the caller.
	 */
	public boolean isSupportsAuthentication() {
		try {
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

	/**
	 * Only the serial number is shown; for example, serial "0A1B" gives "serial=0A1B".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("serial=");
		sb.append(getSerialNumber());
		return sb.toString();
	}
}
