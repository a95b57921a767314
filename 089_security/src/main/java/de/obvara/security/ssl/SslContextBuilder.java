/*
 * Adapts an older builder-style API onto three configurable providers: one SSL context provider,
 * which the constructor wires to a key manager provider and a trust manager provider. Each setter
 * forwards its value to the provider that owns that setting. Key store and trust store names are
 * first turned into locators. createSslContext and createHostnameVerifier delegate to the shared
 * context provider. createProvider hands out a new provider constructed from it.
 */
package de.obvara.security.ssl;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.ssl.ConfigurableKeyManagerProvider;
import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.ConfigurableTrustManagerProvider;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;
import de.obvara.tools.ssl.ISslContextProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Backward compatibility wrapper.
 */
@Deprecated
public class SslContextBuilder implements ISslContextProvider {

	/**
	 * Builds the SSLContext; the constructor plugs the other two provider fields into it, so this
	 * object is the single point the create methods go through.
	 */
	private final ConfigurableSslContextProvider sslContextProvider = new ConfigurableSslContextProvider();

	private final ConfigurableKeyManagerProvider keyManagerProvider = new ConfigurableKeyManagerProvider();

	private final ConfigurableTrustManagerProvider trustManagerProvider = new ConfigurableTrustManagerProvider();

	public static SslContextBuilder create() {
		return new SslContextBuilder();
	}

	public SslContextBuilder() {
		// Registers the same instances that the setters below configure, so settings applied after
		// construction reach the context provider without being registered again.
		sslContextProvider.setKeyManagerProvider(keyManagerProvider);
		sslContextProvider.setTrustManagerProvider(trustManagerProvider);
	}

	public HostnameVerifier createHostnameVerifier() {
		return sslContextProvider.createHostnameVerifier();
	}

	/**
	 * Hands out a new provider built from the internal one instead of the internal instance
	 * itself, so the caller does not receive the builder's own object.
	 */
	public IConfigurableSslContextProvider createProvider() {
		return new ConfigurableSslContextProvider(sslContextProvider);
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException,
			IOException {
		return sslContextProvider.createSslContext();
	}

	public void setKeyPassword(Secret keyPassword) {
		keyManagerProvider.setKeyPassword(keyPassword);
	}

	public void setKeyStore(KeyStore keyStore) {
		keyManagerProvider.setKeyStore(keyStore);
	}

	/**
	 * The name is resolved by LocatorTools with both further arguments null. An IOException from
	 * that lookup is rethrown as an unchecked IllegalArgumentException, so this setter declares no
	 * checked exception.
	 */
	public void setKeyStoreName(String keyStoreName) {
		try {
			keyManagerProvider.setKeyStoreLocator(LocatorTools.createLocator(
					keyStoreName, null, null));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setKeyStorePassword(Secret keyStorePassword) {
		keyManagerProvider.setKeyStorePassword(keyStorePassword);
	}

	public void setKeyStoreType(String keyStoreType) {
		keyManagerProvider.setKeyStoreType(keyStoreType);
	}

	public void setProtocol(String protocol) {
		sslContextProvider.setProtocol(protocol);
	}

	public void setProvider(String provider) {
		sslContextProvider.setProvider(provider);
	}

	public void setTrustAll(boolean trustAll) {
		trustManagerProvider.setTrustAll(trustAll);
	}

	public void setTrustStore(KeyStore trustStore) {
		trustManagerProvider.setTrustStore(trustStore);
	}

	/**
	 * Resolves the name the same way as setKeyStoreName, with the same
	 * IOException-to-IllegalArgumentException conversion, but stores the result on the trust side.
	 */
	public void setTrustStoreName(String trustStoreName) {
		try {
			trustManagerProvider.setTrustStoreLocator(LocatorTools
					.createLocator(trustStoreName, null, null));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setTrustStorePassword(Secret trustStorePassword) {
		trustManagerProvider.setTrustStorePassword(trustStorePassword);
	}

}
