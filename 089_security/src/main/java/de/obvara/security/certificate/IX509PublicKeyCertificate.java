package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * X.509 certificate extended by information useful for signature and
 * encryption.
 * 
 * 
 */
public interface IX509PublicKeyCertificate extends IX509Certificate {

	/** the certificate type string for {@link IX509PublicKeyCertificate} */
	public static final String TYPE = "PublicKeyCertificate";

	/**
	 * 
	 * @return The alias the certificate is known as.
	 */
	public String getAlias();

	/**
	 * @return -1 if the subject name does not indicate an Certificate Authority
	 *         or a non-negative value indicating the depth of this certificate
	 *         in a certificate chain.
	 * 
	 * @see X509Certificate#getBasicConstraints()
	 */
	public int getBasicConstraints();

	/**
	 * @return Returns the intended {@link CertificateUsage} for this
	 *         certificate.
	 */
	public CertificateUsage getCertificateUsage();

	/**
	 * @see X509Certificate#getExtendedKeyUsage()
	 */
	public List getExtendedKeyUsage() throws CertificateParsingException;

	/**
	 * @see X509Certificate#getIssuerAlternativeNames()
	 */
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException;

	/**
	 * 
	 * @return The bit size of the modulus used by the RSA public key.
	 */
	public int getKeyBitSize();

	/**
	 * @see X509Certificate#getKeyUsage()
	 */
	public boolean[] getKeyUsage();

	/**
	 * @see Certificate#getPublicKey()
	 */
	public PublicKey getPublicKey();

	/**
	 * @see X509Certificate#getSubjectAlternativeNames()
	 */
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException;

	/**
	 * @see X509Certificate#getSubjectUniqueID()
	 */
	public boolean[] getSubjectUniqueID();

	/**
	 * @return The java representation of this certificate.
	 * @throws CertificateException
	 *             Error constructing the java representation.
	 */
	public X509Certificate toJavaCertificate() throws CertificateException;

}
