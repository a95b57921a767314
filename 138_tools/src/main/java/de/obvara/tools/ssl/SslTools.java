package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Helpers for {@link SSLContext}.
 */
public class SslTools {

	/**
	 * A new {@link SSLContext} from the application wide
	 * {@link ISslContextProvider}.
	 * 
	 * @return A new {@link SSLContext}
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public static SSLContext createSslContextDefault()
			throws GeneralSecurityException, IOException {
		// Each call asks the provider for a new context; nothing is cached here, so callers get
		// independent instances.
		return SslContextProvider.get().createSslContext();
	}

	/**
	 * Only static helpers; no instances.
	 */
	private SslTools() {
		super();
	}
}
