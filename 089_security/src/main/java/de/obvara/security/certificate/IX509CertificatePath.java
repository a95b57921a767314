package de.obvara.security.certificate;

import java.util.List;

/**
 * A representation of an <i>X509</i> certificate path.
 * 
 * X509 V1 path always contains only one certificate.
 * 
 */
public interface IX509CertificatePath {

	/**
	 * 
	 * @param index
	 *            The position of the certificate to be returned.
	 * 
	 * @return The certificate at the position <code>index</code>.
	 */
	public IX509Certificate getCertificate(int index);

	/**
	 * Try to locate an issuer certificate in the certificate path. <b>This is
	 * not intended to support certificate path validation!</b> There is no
	 * optimization or index!
	 * 
	 * If more than one candidate exists, the first will be returned.
	 * 
	 * @param certificate
	 *            The certificate whose issuer is requested.
	 * 
	 * @return the certificate matching the <code>certificates</code> issuer.
	 */
	public IX509PublicKeyCertificate getIssuerCertificate(
			IX509Certificate certificate);

	/**
	 * 
	 * @return The "last" certificate in the path.
	 */
	public IX509Certificate getLeafCertificate();

	/**
	 * @return an immutable List of {@link IX509Certificate}s, empty if the
	 *         certificate path has not been reordered
	 */
	public List<IX509Certificate> getPath();

	/**
	 * 
	 * @return The "first" certificate in the path.
	 */
	public IX509Certificate getRootCertificate();

	/**
	 * 
	 * @return The number of certificates in this path.
	 */
	public int size();

}
