/*
 * Describes one signature within a container: its digest and signature algorithms, encoded value,
 * signer and further certificates, signed and unsigned attribute maps, and optional reason,
 * location and signing time.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

public interface ISignatureEntry extends ISignatureContainerEntry {

	/**
	 * Certificates carried besides the signer certificate; the encoded-signature implementation
	 * returns its list without the first element.
	 */
	List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException;

	String getContentType();

	/**
	 * A usually normalized digest algorithm specification.
	 * 
	 * @return The {@link AlgorithmSpec} of the digest
	 */
	AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

	String getLocation();

	String getReason();

	AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec();

	byte[] getSignatureEncoded();

	IAttributeMap getSignedAttributes();

	IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException;

	Date getSigningTime();

	byte[] getTimestampInput();

	IAttributeMap getUnsignedAttributes();

}
