package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.IX509ExtensionRegistry;
import de.obvara.tools.provider.ProviderTools;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default extension handler registry: holds the built-in handlers of this package and those
 * declared as providers of {@link IX509ExtensionHandler}, keyed by OID.
 */
public class DefaultExtensionRegistry implements IX509ExtensionRegistry {

	/**
	 * One handler per OID; a later registration for the same OID replaces the earlier one.
	 */
	private final Map<String, IX509ExtensionHandler> handlers = new ConcurrentHashMap<>();

	public DefaultExtensionRegistry() {
		super();
		registerExtensionHandler(new AuditIdentityHandler());
		registerExtensionHandler(new AuthorityInfoAccessHandler());
		registerExtensionHandler(new AuthorityKeyIdentifierHandler());
		registerExtensionHandler(new BasicConstraintsHandler());
		registerExtensionHandler(new BiometricInfoHandler());
		registerExtensionHandler(new CRLDistributionPointsHandler());
		registerExtensionHandler(new CRLNumberHandler());
		registerExtensionHandler(new CertificatePoliciesHandler());
		registerExtensionHandler(new ICCSNHandler());
		// additional handlers replace built-in ones with the same OID
		Iterator<IX509ExtensionHandler> providers = ProviderTools
				.providers(IX509ExtensionHandler.class);
		// Providers are registered after the built-ins, so put() lets them replace a built-in
		// handler; among providers, iteration order decides.
		while (providers.hasNext()) {
			registerExtensionHandler(providers.next());
		}
	}

	@Override
	public IX509ExtensionHandler lookupExtensionHandler(String oid) {
		// ConcurrentHashMap rejects null keys, so a null OID is answered here instead of throwing.
		if (oid == null) {
			return null;
		}
		return handlers.get(oid);
	}

	@Override
	public void registerExtensionHandler(IX509ExtensionHandler extensionHandler) {
		handlers.put(extensionHandler.getOID(), extensionHandler);
	}

	@Override
	public void unregisterExtensionHandler(IX509ExtensionHandler extensionHandler) {
		// The two-argument remove only removes if the OID still maps to this handler, so a
		// replaced handler leaves its replacement in place.
		handlers.remove(extensionHandler.getOID(), extensionHandler);
	}

}
