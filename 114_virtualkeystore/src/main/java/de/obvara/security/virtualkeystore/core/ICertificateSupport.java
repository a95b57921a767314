package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Interface for objects that provide an associated certificate.
 * 
 */
public interface ICertificateSupport {

	/**
	 * Returns the certificate held by this object.
	 */
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;

	/**
	 * The implementation should return <code>true</code>, if the contained
	 * certificate should be implicitly recognized as trusted.
	 * 
	 * @return <code>true</code> if the contained certificate can be trusted.
	 */
	public boolean isTrusted();

	/**
	 * Set the implicit trust in the certificate.
	 * 
	 * @see #isTrusted()
	 * @param trusted
	 */
	public void setTrusted(boolean trusted);
}
