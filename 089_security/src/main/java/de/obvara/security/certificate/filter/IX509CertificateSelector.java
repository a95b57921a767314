package de.obvara.security.certificate.filter;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

/**
 * Selects certificates by identity fields such as issuer, serial, subject and key identifier, and
 * by key store properties.
 */
public interface IX509CertificateSelector extends IX509CertificateFilter {

	/**
	 * The SECAPP values are the allowed results of getSecurityApplication.
	 */
	public static final String SECAPP_VALIDATION = "validation";

	public static final String SECAPP_SIGNATURE = "signature";

	public static final String SECAPP_ENCRYPTION = "encryption";

	public static final String SECAPP_DECRYPTION = "decryption";

	public static final String SECAPP_AUTHENTICATION = "authentication";

	public String getAlias();

	public X500Principal getIssuer();

	/**
	 * The (optional) required security application usage, one of the
	 * SECAPP_ constants. A value of <code>null</code> means that any usage is
	 * acceptable.
	 * 
	 * @return The security application usage as a string
	 */
	public String getSecurityApplication();

	public BigInteger getSerialNumber();

	/**
	 * @return An optional selector for the type of service required by this
	 *         certificate selector
	 */
	public IServiceTypeSelector getServiceTypeSelector();

	public X500Principal getSubject();

	public byte[] getSubjectKeyIdentifier();

	/**
	 * @return The KeyStore entry must have a private key; <code>null</code>
	 *         means any
	 */
	public Boolean hasPrivateKey();

	/**
	 * When false, attribute certificates are expected to be excluded from matches.
	 */
	public boolean isAcceptAttributeCertificates();

	/**
	 * @return The (optional) private Key must be accessible; <code>null</code>
	 *         means any
	 */
	public Boolean isPrivateKeyAccessible();

	public boolean isSubjectMatchStrict();

	/**
	 * Converts this selector to the JDK selector type for use with standard certificate path and
	 * store APIs.
	 */
	public X509CertSelector toJavaSelector();

}
