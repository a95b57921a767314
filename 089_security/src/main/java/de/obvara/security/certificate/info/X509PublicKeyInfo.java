package de.obvara.security.certificate.info;

import de.obvara.security.certificate.IX509Certificate;

/**
 * The display information of a public key taken from its X.509 certificate: subject and issuer
 * names.
 */
public class X509PublicKeyInfo implements IPublicKeyInfo {

	private final X500SimpleName issuer;

	private final X500SimpleName subject;

	/**
	 * The names are taken once, here; the certificate must not be null.
	 */
	public X509PublicKeyInfo(IX509Certificate certificate) {
		super();
		this.issuer = new X500SimpleName(certificate.getIssuerX500Principal());
		this.subject = new X500SimpleName(certificate.getSubjectX500Principal());
	}

	@Override
	public X500SimpleName getIssuer() {
		return issuer;
	}

	@Override
	public X500SimpleName getSubject() {
		return subject;
	}
}
