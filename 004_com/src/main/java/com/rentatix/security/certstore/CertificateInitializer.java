package com.rentatix.security.certstore;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.CommonStartStop;

/**
 * A "container.lifecycle" component that creates the certificate provider on
 * start if certificate preloading is enabled.
 */
@BeanComponent(role = "container.lifecycle")
public class CertificateInitializer extends CommonStartStop {

	/**
	 * Preloading happens only when the environment enables it; otherwise the provider is not
	 * created at start.
	 */
	@Override
	protected void basicStart() {
		// preload the certificates if configured
		if (CertificateStoreEnvironment.get().isPreloadCertificates()) {
			CertificateStoreEnvironment.get().createCertificateProvider(true);
		}
	}
}
