/*
 * Declares how certificates, attribute certificates, public key certificates and CRLs are created
 * from input streams, byte arrays or existing JDK objects. Each byte-array default wraps the array
 * in a ByteArrayInputStream and passes it to the stream variant, so an implementation only has to
 * supply the stream and JDK-object methods. The ServiceImplementation annotation names
 * DefaultX509CertificateFactory as the implementing class.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.common.DefaultX509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.servicelocator.ServiceImplementation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * A factory for X.509 components.
 * 
 * 
 */
@ServiceImplementation(DefaultX509CertificateFactory.class)
public interface IX509CertificateFactory {

	IX509AttributeCertificate createAttributeCertificate(InputStream in)
			throws CertificateException;

	/**
	 * The stream reads the array directly without copying it, so the caller must not change the
	 * array during parsing, and a parse failure surfaces as the stream variant's
	 * CertificateException.
	 */
	default IX509AttributeCertificate createAttributeCertificate(byte[] bytes)
			throws CertificateException {
		return createAttributeCertificate(new ByteArrayInputStream(bytes));
	}

	IX509Certificate createCertificate(InputStream in)
			throws CertificateException;

	default IX509Certificate createCertificate(byte[] bytes)
			throws CertificateException {
		return createCertificate(new ByteArrayInputStream(bytes));
	}

	IX509PublicKeyCertificate createPublicKeyCertificate(
			X509Certificate certificate);

	IX509PublicKeyCertificate createPublicKeyCertificate(InputStream in)
			throws CertificateException;

	default IX509PublicKeyCertificate createPublicKeyCertificate(byte[] bytes)
			throws CertificateException {
		return createPublicKeyCertificate(new ByteArrayInputStream(bytes));
	}

	IX509CRL createCRL(X509CRL crl);

	IX509CRL createCRL(InputStream in) throws CRLException;

	/**
	 * Uses the same wrapping as the certificate variants, and failures come back as CRLException
	 * from the stream variant.
	 */
	default IX509CRL createCRL(byte[] bytes) throws CRLException {
		return createCRL(new ByteArrayInputStream(bytes));
	}
}
