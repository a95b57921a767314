/*
 * Gives static access to the shared ICertificateLibrary, looked up through the ServiceLocator on
 * each call instead of being cached here.
 */
package de.obvara.security.certstore.library.core;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Access to the global {@link ICertificateLibrary} instance.
 */
@SingletonProvider
public class CertificateLibrary {

	public static ICertificateLibrary get() {
		return ServiceLocator.get().get(ICertificateLibrary.class);
	}

}
