/*
 * Composite registry named "spring" that, after dependency injection, registers every
 * ICertificateProvider Spring injected, logging each registration and unregistration.
 */
package de.obvara.security.certificate.provider;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SpringCertificateProviderRegistry extends
		CompositeCertificateProvider implements ICertificateProviderRegistry {
	private static final Logger Log = LoggerFactory
			.getLogger(SpringCertificateProviderRegistry.class);

	/**
	 * Optional injection; stays null when no provider beans are available.
	 */
	@Autowired(required = false)
	private List<ICertificateProvider> certificateProviders;

	public SpringCertificateProviderRegistry() {
		super("spring");
	}

	@PostConstruct
	public void init() {
		// Nothing is registered when nothing was injected.
		if (certificateProviders == null) {
			return;
		}
		for (ICertificateProvider provider : certificateProviders) {
			registerCertificateProvider(provider);
		}
	}

	@Override
	public void registerCertificateProvider(ICertificateProvider provider) {
		// Logged before delegating, so each registration, including those from init, appears once
		// per call.
		Log.info("certificate provider registry register {}", provider);
		super.registerCertificateProvider(provider);
	}

	@Override
	public void unregisterCertificateProvider(ICertificateProvider provider) {
		Log.info("certificate provider registry unregister {}", provider);
		super.unregisterCertificateProvider(provider);
	}
}
