/*
 * Base for node providers that add themselves to the shared certificate library after
 * construction.
 */
package com.rentatix.security.certstore;

import javax.annotation.PostConstruct;

public abstract class CommonCertificateNodeProvider implements
		ICertificateNodeProvider {

	protected CommonCertificateNodeProvider() {

	}

	@PostConstruct
	public void register() {
		CertificateLibrary.get().addCertificateNodeProvider(this);
	}
}
