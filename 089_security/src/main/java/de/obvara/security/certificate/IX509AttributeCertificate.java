/*
 * A certificate whose issuer and subject are given as references and that can be matched against a
 * public key certificate.
 */
package de.obvara.security.certificate;

public interface IX509AttributeCertificate extends IX509Certificate {
	public IX509CertificateReference getIssuer();

	public IX509CertificateReference getSubject();

	public boolean match(IX509PublicKeyCertificate pkCert);

	public static final String TYPE = "AttributeCertificate";
}
