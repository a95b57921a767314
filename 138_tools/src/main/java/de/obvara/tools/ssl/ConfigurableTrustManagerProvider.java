package de.obvara.tools.ssl;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An {@link ITrustManagerProvider} for the certificates in a trust store,
 * given directly or loaded from a locator. Without trust store the platform
 * default is used. A provider that trusts all certificates can be created
 * for special cases ({@link #createGullible()}).
 */
public class ConfigurableTrustManagerProvider implements
		ITrustManagerProvider {

	/**
	 * A provider that accepts every certificate. Use only where the server
	 * can not be verified and the data is checked otherwise.
	 * 
	 * @return A new provider that trusts all certificates
	 */
	public static ConfigurableTrustManagerProvider createGullible() {
		ConfigurableTrustManagerProvider result = new ConfigurableTrustManagerProvider();
		result.setTrustAll(true);
		return result;
	}

	private boolean trustAll = false;

	private KeyStore trustStore;

	private ILocator trustStoreLocator;

	private Secret trustStorePassword;

	private String trustStoreType;

	public ConfigurableTrustManagerProvider() {
		super();
	}

	@Override
	public TrustManager[] createTrustManagers()
			throws GeneralSecurityException, IOException {
		// Trust-all returns a manager whose checks never reject; createHostnameVerifier pairs it
		// with a verifier that accepts any host name.
		if (trustAll) {
			return new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) {
					// all trusted
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) {
					// all trusted
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		}
		KeyStore tempTrustStore = trustStore;
		// A given trust store wins over the locator; the locator is read again on each call, since
		// nothing is cached.
		if (tempTrustStore == null && trustStoreLocator != null) {
			tempTrustStore = ConfigurableKeyManagerProvider.loadKeyStore(
					trustStoreLocator, trustStoreType, trustStorePassword);
		}
		if (tempTrustStore == null) {
			// Null makes the SSL context use the platform default trust managers.
			return null;
		}
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The store password is only needed to load the store; the factory reads the certificates
		// without it.
		factory.init(tempTrustStore);
		return factory.getTrustManagers();
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	public ILocator getTrustStoreLocator() {
		return trustStoreLocator;
	}

	public Secret getTrustStorePassword() {
		return trustStorePassword;
	}

	public String getTrustStoreType() {
		return trustStoreType;
	}

	public boolean isTrustAll() {
		return trustAll;
	}

	public void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	public void setTrustStore(KeyStore trustStore) {
		this.trustStore = trustStore;
	}

	public void setTrustStoreLocator(ILocator trustStoreLocator) {
		this.trustStoreLocator = trustStoreLocator;
	}

	public void setTrustStorePassword(Secret trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public void setTrustStoreType(String trustStoreType) {
		this.trustStoreType = trustStoreType;
	}
}
