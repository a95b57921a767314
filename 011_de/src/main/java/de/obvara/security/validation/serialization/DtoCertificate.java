/*
 * Read-only view over an IX509Certificate that turns its fields into the strings, dates and
 * numbers a serializer writes. Every getter reads the wrapped certificate again on each call, so
 * nothing is cached and encoding or hashing work repeats.
 */
package de.obvara.security.validation.serialization;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A simple representation of a certificate for serialization.
 */
public class DtoCertificate {

	/**
	 * Returns null for a null certificate instead of a wrapper.
	 */
	public static DtoCertificate create(IX509Certificate x509Certificate) {
		return x509Certificate == null ? null : new DtoCertificate(
				x509Certificate);
	}

	private final IX509Certificate certificate;

	protected DtoCertificate(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	public List<DtoAttribute> getAttributes() {
		// Always an empty immutable list, so it is written as an empty array and cannot be added
		// to.
		return Collections.EMPTY_LIST;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Base64 of the certificate's encoded form; an encoding failure yields the literal "<error>"
	 * instead of an exception.
	 */
	public String getEncoded() {
		try {
			return Base64.getEncoder().encodeToString(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			return "<error>";
		}
	}

	public List<DtoDigest> getExtensions() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * SHA-256 over the encoded certificate, rendered through the digest's toString. Any
	 * GeneralSecurityException, including one from the encoding step, yields "unavailable".
	 */
	public String getFingerprint() {
		try {
			IDigester digester = DigestTools.createDigester("SHA-256");
			IDigest digest = digester.digest(certificate.getEncoded());
			return digest.toString();
		} catch (GeneralSecurityException e) {
			return "unavailable";
		}
	}

	public String getIssuer() {
		return certificate.getIssuerX500Principal().toString();
	}

	public String getIssuerLabel() {
		return CertificateTools.getIssuerLabel(certificate);
	}

	/**
	 * Only an IX509PublicKeyCertificate carries a key size; any other certificate kind reports 0.
	 */
	public int getKeyBitSize() {
		if (certificate instanceof IX509PublicKeyCertificate) {
			IX509PublicKeyCertificate signerKeyCertificate = (IX509PublicKeyCertificate) certificate;
			return signerKeyCertificate.getKeyBitSize();
		}
		return 0;
	}

	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	public String getSerialNumber() {
		return certificate.getSerialNumber().toString();
	}

	public String getSignatureAlgorithmLabel() {
		return certificate.getSigAlgName();
	}

	public String getSubject() {
		return certificate.getSubjectX500Principal().toString();
	}

	public String getSubjectLabel() {
		return CertificateTools.getSubjectLabel(certificate);
	}

}
