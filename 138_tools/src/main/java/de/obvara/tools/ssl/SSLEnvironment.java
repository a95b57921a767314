package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Holds the application wide {@link ISSLEnvironment}. Without one set, the
 * contexts are built from the application wide key and trust managers.
 */
public class SSLEnvironment {

	/**
	 * The environment used when none is set.
	 */
	protected static class StandardSSLEnvironment implements ISSLEnvironment {

		@Override
		public SSLContext createSslContext() throws GeneralSecurityException,
				IOException {
			// The key managers are taken from the application-wide provider at each call, so a
			// provider registered later is used.
			return createSslContext(KeyManagerProvider.get().createKeyManagers());
		}

		@Override
		public SSLContext createSslContext(KeyManager[] keyManagers)
				throws GeneralSecurityException, IOException {
			SSLContext context = SSLContext
					.getInstance(ConfigurableSslContextProvider.PROTOCOL_DEFAULT);
			// The null random source lets the platform choose it.
			context.init(keyManagers, TrustManagerProvider.get()
					.createTrustManagers(), null);
			return context;
		}
	}

	private static ISSLEnvironment ACTIVE;

	public static synchronized ISSLEnvironment get() {
		// Created lazily under the class lock; after set(null) the next get() creates a fresh
		// standard environment.
		if (ACTIVE == null) {
			ACTIVE = new StandardSSLEnvironment();
		}
		return ACTIVE;
	}

	public static synchronized void set(ISSLEnvironment environment) {
		ACTIVE = environment;
	}

	private SSLEnvironment() {
		super();
	}
}
