/*
 * Contract for factories that supply a provider of the certificates available to them.
 */
package com.rentatix.security.app.decryption;

import de.obvara.security.certificate.provider.ICertificateProvider;

public interface ICertificateSupportProcessorFactory {
	public ICertificateProvider getAvailableCertificates();
}
