/*
 * Picks a file-based key store resolver for a locator, using an optional query string only for its
 * alias value. The alias is read from the query map, URL-decoded and handed to the resolver types
 * that accept one. The locator type checks then run in a fixed order, the first match wins, and
 * the result is null when none matches.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.virtualkeystore.core.IResolver;
import de.obvara.security.virtualkeystore.resolver.CERResolver;
import de.obvara.security.virtualkeystore.resolver.JKSResolver;
import de.obvara.security.virtualkeystore.resolver.PEMResolver;
import de.obvara.security.virtualkeystore.resolver.PKCS12Resolver;
import de.obvara.security.virtualkeystore.resolver.PKCS7Resolver;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.Converter;
import de.obvara.tools.url.URLEncodingTools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ResolverFactory {

	public static IResolver create(ILocator locator, String query) {
		String alias = null;
		try {
			if (query != null) {
				Map<String, Object> queryMap = query == null ? new HashMap<String, Object>()
						: Converter.asMap(query);
				alias = (String) queryMap.get("alias");
				// the alias is taken from the query in URL-encoded form
				if (alias != null) {
					alias = URLEncodingTools.decode(alias, null);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding is treated as a setup error and turned into an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
		// JKS, PKCS#12 and PKCS#7 resolvers get the alias, which may be null, while the CER, ATZ
		// and PEM branches ignore it.
		if (KeyStoreFacade.isJKS(locator)) {
			return new JKSResolver(locator, alias);
		}
		if (KeyStoreFacade.isPKCS12(locator)) {
			PKCS12Resolver resolver = new PKCS12Resolver(locator);
			resolver.setAlias(alias);
			return resolver;
		}
		if (KeyStoreFacade.isCER(locator)) {
			return new CERResolver(locator);
		}
		if (CommonKeyStore.isATZ(locator)) {
			return new CERResolver(locator);
		}
		if (KeyStoreFacade.isPEM(locator)) {
			return new PEMResolver(locator);
		}
		if (KeyStoreFacade.isPKCS7(locator)) {
			return new PKCS7Resolver(locator, alias);
		}
		return null;
	}

}
