package com.rentatix.security.certstore;

import com.rentatix.security.certstore.storage.FileVirtualKeyStoreEnvironment;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Lifecycle hooks that install the certificate store environment (on the virtual key store of the
 * profile) after construction and uninstall it before destruction.
 */
public class InstallCertificateStore {

	@PostConstruct
	public void install() {
		new FileVirtualKeyStoreEnvironment().install();
		CertificateStoreEnvironment.get().install();
	}

	@PreDestroy
	public void uninstall() {
		CertificateStoreEnvironment.get().uninstall();
	}

}
