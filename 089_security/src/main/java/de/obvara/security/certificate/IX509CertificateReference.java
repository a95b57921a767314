package de.obvara.security.certificate;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * attribute certificates are issued to either one or a number of possible
 * sources. <br>
 * The <code>IX509CertificateReference</code> identifies a class of certificates
 * matching a security context.
 * 
 */
public interface IX509CertificateReference {

	/**
	 * @see X509Certificate#getIssuerUniqueID()
	 */
	public boolean[] getIssuerUniqueID();

	/**
	 * @see X509Certificate#getIssuerX500Principal()
	 */
	public X500Principal getIssuerX500Principal();

	/**
	 * @see X509Certificate#getSerialNumber()
	 */
	public BigInteger getSerialNumber();

	/**
	 * @see X509Certificate#getSubjectX500Principal()
	 */
	public X500Principal getSubjectX500Principal();

}
