/*
 * A composite certificate provider that installs the providers contributed to the
 * 'com.rentatix.security.certificateproviders' extension point lazily, just before each query.
 * Each of the three overridden query methods first calls registerExtensions and then delegates to
 * the inherited CompositeCertificateProvider behaviour, so providers that become available late
 * are seen by the next query. SecurityEnvironment installs an instance as the global
 * CertificateProviderRegistry.
 */
package com.rentatix.security.environment;

import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

public class DeferredCertificateProviderRegistry extends
		CompositeCertificateProvider implements ICertificateProviderRegistry {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		registerExtensions();
		return super.containsCertificate(certificate);
	}

	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		registerExtensions();
		return super.getCertificateProviders();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		registerExtensions();
		return super.lookupCertificates(filter);
	}

	/**
	 * Runs on every query, so the installer's install() is invoked each time. When the extension
	 * point is absent or installation fails, a warning is logged and the query proceeds with the
	 * providers already registered.
	 */
	protected void registerExtensions() {
		IExtensionPoint extensionPoint = InstrumentRegistry.get()
				.lookupExtensionPoint(
						"com.rentatix.security.certificateproviders");
		if (extensionPoint == null) {
			Log.log(Level.WARN,
					"extension point 'com.rentatix.security.certificateproviders' not available");
			return;
		}
		// The installer must be an ExtensionPointHandlerAdapter; any other type throws a
		// ClassCastException, which is not caught here and reaches the caller of the query.
		ExtensionPointHandlerAdapter extensionPointInstaller = (ExtensionPointHandlerAdapter) extensionPoint
				.getInstaller();
		try {
			extensionPointInstaller.install();
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN,
					"extension point 'com.rentatix.security.certificateproviders' service installation failed",
					e);
		}
	}
}
