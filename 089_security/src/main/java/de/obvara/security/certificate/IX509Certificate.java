package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.extension.IX509ExtensionSupport;
import de.obvara.tools.attribute.IAttributeSupport;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Extension;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A representation of an <i>X509</i> certificate.
 * 
 * 
 */
public interface IX509Certificate extends IX509ExtensionSupport,
		X509Extension, ICertificateProviderSupport, IAttributeSupport {

	/**
	 * return the complete x509 structure as a byte array
	 * 
	 * @return the complete x509 structure as a byte array
	 * 
	 */
	public byte[] getCertificateInfo() throws CertificateEncodingException;

	/**
	 * @see Certificate#getEncoded()
	 */
	public byte[] getEncoded() throws CertificateEncodingException;

	/**
	 * @see X509Certificate#getIssuerUniqueID()
	 */
	public boolean[] getIssuerUniqueID();

	/**
	 * @see X509Certificate#getIssuerX500Principal()
	 */
	public X500Principal getIssuerX500Principal();

	/**
	 * @see X509Certificate#getNotAfter()
	 */
	public Date getNotAfter();

	/**
	 * @see X509Certificate#getNotBefore()
	 */
	public Date getNotBefore();

	/**
	 * @see X509Certificate#getSerialNumber()
	 */
	public BigInteger getSerialNumber();

	/**
	 * @see X509Certificate#getSigAlgName()
	 */
	public String getSigAlgName();

	/**
	 * @see X509Certificate#getSigAlgOID()
	 */
	public String getSigAlgOID();

	/**
	 * @see X509Certificate#getSigAlgParams()
	 */
	public byte[] getSigAlgParams();

	/**
	 * @see X509Certificate#getSignature()
	 */
	public byte[] getSignature();

	/**
	 * @see X509Certificate#getSubjectX500Principal()
	 */
	public X500Principal getSubjectX500Principal();

	/**
	 * @see Certificate#getType()
	 */
	public String getType();

	/**
	 * @return the X.509 version to which this certificate conforms.
	 * @see X509Certificate#getVersion()
	 */
	public int getVersion();

	/**
	 * @param oid
	 *            the attribute identfier
	 * 
	 * @return the attribute with <code>oid</code>
	 */
	public IX509Attribute getX509Attribute(String oid);

	/**
	 * @return the x509 attributes associated with this certificate
	 */
	public IX509Attribute[] getX509Attributes();

}
