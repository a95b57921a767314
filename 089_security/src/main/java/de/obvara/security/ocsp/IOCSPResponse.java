/*
 * Describes a basic OCSP response through read-only accessors and the X.509 extension methods it
 * inherits. getSingleResult picks the entry for one certificate and needs the issuer too, because
 * entries identify certificates through issuer name and key hashes.
 */
package de.obvara.security.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Extension;
import java.util.Date;

public interface IOCSPResponse extends X509Extension {

	Date getArchiveCutoff();

	IX509PublicKeyCertificate[] getCertificates() throws CertificateException,
			IOException;

	byte[] getEncoded() throws IOException;

	Date getProducedAt();

	/**
	 * @return The responder id as string
	 */
	String getReponderId();

	byte[] getSignature();

	String getSignatureAlgorithm();

	IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuer);

	int getVersion();
}
