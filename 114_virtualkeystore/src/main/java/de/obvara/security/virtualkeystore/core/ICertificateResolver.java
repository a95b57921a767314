package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * An abstract description of a resolver for certificates.
 * 
 */
public interface ICertificateResolver extends IResolver {

	/**
	 * @return The certificate described by the implementation, <code>null</code>
	 *         if the certificate cannot be resolved.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;
}
