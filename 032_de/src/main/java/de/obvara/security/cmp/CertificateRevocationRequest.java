/*
 * Mutable holder for the data of one certificate revocation request: issuer, subject, serial
 * number, optional public key, reason code and extensions. create copies these fields from an
 * existing certificate. Nothing is validated here, so any field can stay null.
 */
package de.obvara.security.cmp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class CertificateRevocationRequest {

	private String subject;

	private String issuer;

	private BigInteger serialNumber;

	private PublicKey publicKey;

	/**
	 * Stays -1 until setReason is called.
	 */
	private int reason = -1;

	/**
	 * A list, so adding an extension with the same OID twice keeps both entries.
	 */
	private List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	public static CertificateRevocationRequest create(IX509Certificate cert) {
		CertificateRevocationRequest request = new CertificateRevocationRequest();
		// Issuer and subject are stored as the string form of the X.500 principals.
		request.setIssuer(cert.getIssuerX500Principal().toString());
		request.setSubject(cert.getSubjectX500Principal().toString());
		request.setSerialNumber(cert.getSerialNumber());
		// The public key is copied only for public-key certificates; for other certificates it
		// stays null.
		if (cert instanceof IX509PublicKeyCertificate) {
			request
					.setPublicKey(((IX509PublicKeyCertificate) cert)
							.getPublicKey());
		}

		return request;
	}

	public CertificateRevocationRequest() {
		super();
	}

	public CertificateRevocationRequest(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void addExtension(IX509Extension extension) {
		this.extensions.add(extension);
	}

	public List<IX509Extension> getExtensions() {
		// Returns a copy of the list, so changes made by the caller do not affect the request.
		return new ArrayList<IX509Extension>(extensions);
	}

	public String getIssuer() {
		return issuer;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public int getReason() {
		return reason;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public String getSubject() {
		return subject;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
