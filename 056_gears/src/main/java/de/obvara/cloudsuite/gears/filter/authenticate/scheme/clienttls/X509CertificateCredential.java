/*
 * Immutable credential wrapping one X.509 certificate, as built by the client TLS extractor; it
 * passes null to the CommonCredential constructor.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.impl.CommonCredential;

import java.security.cert.X509Certificate;

public class X509CertificateCredential extends CommonCredential {

	private final X509Certificate certificate;

	public X509CertificateCredential(X509Certificate certificate) {
		super(null);
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

}
