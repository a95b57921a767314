/*
 * Assembles a TrustManagerChain step by step: get() creates a builder that holds an empty chain,
 * add and addDefault append trust managers, and build returns the chain. The order of the add
 * calls is the order in which the chain later consults the managers.
 */
package de.obvara.security.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A builder to chain a list of subordinate {@link X509TrustManager}.
 *
 */
public class TrustManagerBuilder {

	public static TrustManagerBuilder get() {
		return new TrustManagerBuilder();
	}

	/**
	 * build returns this same instance rather than a copy, so calling add after build still
	 * changes the chain already returned.
	 */
	private TrustManagerChain instance;

	protected TrustManagerBuilder() {
		super();
		instance = new TrustManagerChain();
	}

	public TrustManagerBuilder add(X509TrustManager trustManager) {
		instance.addTrustManager(trustManager);
		return this;
	}

	public TrustManagerBuilder addDefault() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust material. Only
		// X509TrustManager results are kept, because the chain accepts only that type.
		tmf.init((KeyStore) null);
		TrustManager[] trustManagers = tmf.getTrustManagers();
		Stream.of(trustManagers).filter(tm -> tm instanceof X509TrustManager).map(tm -> (X509TrustManager) tm)
				.forEach(this::add);
		return this;
	}

	public X509TrustManager build() {
		return instance;
	}
}
