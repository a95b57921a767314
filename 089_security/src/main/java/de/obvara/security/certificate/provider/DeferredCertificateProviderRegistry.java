package de.obvara.security.certificate.provider;

import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite that fills itself from the extension point before each query, so providers contributed
 * by plugins are present when first needed.
 */
public class DeferredCertificateProviderRegistry extends
		CompositeCertificateProvider implements ICertificateProviderRegistry {
	private static final Logger Log = LoggerFactory
			.getLogger(DeferredCertificateProviderRegistry.class);

	public DeferredCertificateProviderRegistry() {
		super("deferred");
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// ensure we have all delegates here in the registry
		registerExtensions();
		return super.containsCertificate(certificate);
	}

	@Override
	public List<ICertificateProvider> getCertificateProviders() {
		// ensure we have all delegates here in the registry
		registerExtensions();
		return super.getCertificateProviders();
	}
	
	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		// ensure we have all delegates here in the registry
		registerExtensions();
		return super.lookupCertificates(filter);
	}

	/**
	 * Runs the extension point installer on every call; a missing extension point or a failed
	 * installation is only logged, and the query continues with the delegates registered so far.
	 */
	protected void registerExtensions() {
		// here we ensure that the registry is filled with delegates from the
		// extension point
		IExtensionPoint ep = InstrumentRegistry.get().lookupExtensionPoint(
				"de.obvara.security.certificateproviders");
		if (ep == null) {
			Log.warn("extension point 'de.obvara.security.certificateproviders' not available");
		} else {
			ExtensionPointHandlerAdapter installer = (ExtensionPointHandlerAdapter) ep
					.getInstaller();
			try {
				installer.install();
			} catch (InstrumentRegistryException e) {
				Log.warn(
						"extension point 'de.obvara.security.certificateproviders' service installation failed",
						e);
			}
		}
	}

}
