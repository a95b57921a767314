/*
 * Lazily builds one combined X509 trust manager and returns it in a one-element array. The
 * combined manager optionally starts with the builder's default manager and then adds the
 * subclass's manager from basicCreateTrustManager.
 */
package de.obvara.security.ssl;

import de.obvara.tools.ssl.ITrustManagerProvider;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Common functionality for a {@link ITrustManagerProvider}.
 * 
 */
public abstract class CommonTrustManagerProvider implements
		ITrustManagerProvider {

	/**
	 * Cached after the first build and reused by every later call.
	 */
	private X509TrustManager trustManager;

	private boolean includeDefault = true;

	protected CommonTrustManagerProvider() {
		super();
	}

	protected abstract X509TrustManager basicCreateTrustManager()
			throws GeneralSecurityException;

	protected X509TrustManager createTrustManager()
			throws GeneralSecurityException {
		// Once built, the cached manager is returned as is, so later changes to includeDefault
		// have no effect.
		if (trustManager == null) {
			TrustManagerBuilder builder = TrustManagerBuilder.get();
			// When included, the default entry is added before the subclass's manager.
			if (isIncludeDefault()) {
				builder.addDefault();
			}
			builder.add(basicCreateTrustManager());
			trustManager = builder.build();
		}
		return trustManager;
	}

	/**
	 * @see de.obvara.tools.ssl.ITrustManagerProvider#createTrustManagers()
	 */
	public TrustManager[] createTrustManagers()
			throws GeneralSecurityException {
		return new TrustManager[] { createTrustManager() };
	}

	public boolean isIncludeDefault() {
		return includeDefault;
	}

	public void setIncludeDefault(boolean includeDefault) {
		this.includeDefault = includeDefault;
	}

}
