/*
 * Returns the IX509CertificateFactory implementation held by ServiceLocator, and each call asks
 * the locator again.
 */
package de.obvara.security.certificate;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * A factory for X509 components.
 * 
 * 
 */
@SingletonProvider
public class X509CertificateFactory {

	public static IX509CertificateFactory get() {
		return ServiceLocator.get().get(IX509CertificateFactory.class);
	}

}
