package com.rentatix.security.certstore;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Lifecycle hooks that install the certificate store environment after construction and uninstall
 * it before destruction.
 */
public class InstallCertificateStore {

	@PostConstruct
	public void install() {
		CertificateStoreEnvironment.get().install();
	}

	@PreDestroy
	public void uninstall() {
		CertificateStoreEnvironment.get().uninstall();
	}

}
