package de.obvara.security.device;

import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.tools.reflect.InvocableMethod;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * A principal with ownership of a {@link IX509PublicKeyCertificate}.
 * 
 * 
 */
public interface IX509Principal extends IPrincipal, IX509PublicKeyCertificateOwner {

	/**
	 * The attributes to be localized.
	 * 
	 * @return
	 */
	public Map<String, String> getAttributeLabels();

	@InvocableMethod
	public String getCertificateUsageLabel();

	/**
	 * The certificates encoded value.
	 * 
	 * @return
	 * @throws CertificateEncodingException
	 */
	public byte[] getEncodedCertificate() throws CertificateEncodingException;

	/**
	 * The principal for the issuing certificate.
	 */
	public IX509Principal getIssuer();

	@InvocableMethod
	public String getIssuerLabel();

	public X509Certificate getJavaCertificate();

	/**
	 * @return a language specific monetary limit imposed on the credential
	 */
	@InvocableMethod
	public String getMonetaryLimit();

	/**
	 * @return a language specific serial number to easily identify the credential
	 */
	@InvocableMethod
	public String getSerialNumber();

	@InvocableMethod
	public String getSubjectLabel();

	public boolean isKeyOwner();

	/**
	 * Tests whether the certificate allows the given key usage.
	 */
	public boolean isKeyUsage(String keyUsage);

	/**
	 * @return {@code true} if the certificate has a qualified value
	 */
	@InvocableMethod
	public boolean isQualified();

	/**
	 * Tells whether a secret for this principal may be kept in a cache.
	 */
	boolean isSecretCachable();

}
