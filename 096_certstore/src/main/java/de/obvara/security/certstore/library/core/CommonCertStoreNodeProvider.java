/*
 * Registers each concrete provider with the global library once its container calls the
 * @PostConstruct method.
 */
package de.obvara.security.certstore.library.core;

import jakarta.annotation.PostConstruct;

/**
 * A default contributor to the library root.
 * 
 */
public abstract class CommonCertStoreNodeProvider implements
		ICertStoreNodeProvider {

	protected CommonCertStoreNodeProvider() {
		super();
	}

	@PostConstruct
	public void register() {
		CertificateLibrary.get().addCertStoreNodeProvider(this);
	}

}
