package de.obvara.security.certificate.provider;

/**
 * Objects with this interface have an attached {@link ICertificateProvider}.
 * <p>
 */
public interface ICertificateProviderSupport {

	/**
	 * May return null if the object has no provider attached.
	 */
	public ICertificateProvider getCertificateProvider();

}
