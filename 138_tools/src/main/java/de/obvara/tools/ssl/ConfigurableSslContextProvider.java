package de.obvara.tools.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * An {@link IConfigurableSslContextProvider}. Without key or trust manager
 * provider the application wide ones are used ({@link KeyManagerProvider},
 * {@link TrustManagerProvider}), looked up when the context is created.
 */
public class ConfigurableSslContextProvider implements
		IConfigurableSslContextProvider {

	public static final String PROTOCOL_DEFAULT = "TLS"; //$NON-NLS-1$

	private IKeyManagerProvider keyManagerProvider;

	private ITrustManagerProvider trustManagerProvider;

	private String protocol = PROTOCOL_DEFAULT;

	private String provider;

	public ConfigurableSslContextProvider() {
		super();
	}

	/**
	 * A new provider with the configuration of {@code template}.
	 * 
	 * @param template
	 */
	public ConfigurableSslContextProvider(
			IConfigurableSslContextProvider template) {
		super();
		// Copies the references, so the new provider shares the key and trust manager providers
		// with the template but has its own settings.
		this.keyManagerProvider = template.getKeyManagerProvider();
		this.trustManagerProvider = template.getTrustManagerProvider();
		this.protocol = template.getProtocol();
		this.provider = template.getProvider();
	}

	/**
	 * A verifier that accepts any host name if the trust manager provider
	 * trusts all certificates; otherwise null (the default verification).
	 */
	@Override
	public HostnameVerifier createHostnameVerifier() {
		ITrustManagerProvider tempProvider = getTrustManagerProviderEffective();
		if (tempProvider instanceof ConfigurableTrustManagerProvider
				&& ((ConfigurableTrustManagerProvider) tempProvider)
						.isTrustAll()) {
			// Only a ConfigurableTrustManagerProvider set to trust all turns off host name checks;
			// any other provider keeps the default verification.
			return (hostname, session) -> true;
		}
		return null;
	}

	@Override
	public IConfigurableSslContextProvider createProvider() {
		return new ConfigurableSslContextProvider(this);
	}

	@Override
	public SSLContext createSslContext() throws GeneralSecurityException,
			IOException {
		SSLContext context;
		// Without a JCA provider name any installed provider that offers the protocol is used.
		if (provider == null) {
			context = SSLContext.getInstance(protocol);
		} else {
			context = SSLContext.getInstance(protocol, provider);
		}
		// The application-wide providers are looked up at each call, so one registered later is
		// used for new contexts.
		IKeyManagerProvider tempKeyManagerProvider = keyManagerProvider == null ? KeyManagerProvider
				.get() : keyManagerProvider;
		// Null key or trust managers make init use the platform defaults; the null random source
		// takes the default one.
		context.init(tempKeyManagerProvider.createKeyManagers(),
				getTrustManagerProviderEffective().createTrustManagers(), null);
		return context;
	}

	@Override
	public IKeyManagerProvider getKeyManagerProvider() {
		return keyManagerProvider;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public String getProvider() {
		return provider;
	}

	@Override
	public ITrustManagerProvider getTrustManagerProvider() {
		return trustManagerProvider;
	}

	protected ITrustManagerProvider getTrustManagerProviderEffective() {
		return trustManagerProvider == null ? TrustManagerProvider.get()
				: trustManagerProvider;
	}

	@Override
	public void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider) {
		this.keyManagerProvider = keyManagerProvider;
	}

	@Override
	public void setProtocol(String protocol) {
		// Null falls back to TLS.
		this.protocol = protocol == null ? PROTOCOL_DEFAULT : protocol;
	}

	@Override
	public void setProvider(String provider) {
		this.provider = provider;
	}

	@Override
	public void setTrustManagerProvider(
			ITrustManagerProvider trustManagerProvider) {
		this.trustManagerProvider = trustManagerProvider;
	}
}
