/*
 * Spring factory bean producing one keystore-backed certificate provider. At startup it resolves
 * the store location from a locator or else a file name, creates the keystore, loads it with a
 * configured password or else bytes from a key provider, and keeps the resulting certificate
 * provider for createInstance to return. All properties must therefore be set before
 * afterPropertiesSet runs.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.exception.InitializationException;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class KeyStoreCertificateProviderFactoryBean
		extends
			AbstractFactoryBean<KeyStoreCertificateProvider> {

	private IByteProvider keyStoreKeyProvider;
	private ILocator keyStoreLocator;
	private String keyStoreFileName;
	private Secret keyStorePassword;
	private ICertificateProvider certificateProvider;

	public KeyStoreCertificateProviderFactoryBean() {
		// As a singleton, the instance is built once, during super.afterPropertiesSet.
		setSingleton(true);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		IKeyStore keyStore;
		try {
			ILocator locator = getKeyStoreLocator();
			// An explicitly set locator takes precedence over the file name.
			if (locator == null) {
				locator = new FileLocator(getKeyStoreFileName());
			}
			keyStore = KeyStoreFactory.get().create(locator);
			Secret tmpSecret;
			// A configured password wins over the key provider; with neither, an
			// IllegalArgumentException is thrown and wrapped below.
			if (getKeyStorePassword() != null) {
				tmpSecret = getKeyStorePassword();
			} else {
				if (getKeyStoreKeyProvider() == null) {
					throw new IllegalArgumentException("secret required");
				}
				tmpSecret = Secret
						.hide(getKeyStoreKeyProvider().getBytes());
			}
			keyStore.load(tmpSecret);
			certificateProvider = keyStore.getCertificateProvider();
		} catch (final Exception e) {
			throw new InitializationException("cannot load keystore", e);
		}
		// Must follow the load, because the superclass creates the singleton here by calling
		// createInstance, which needs certificateProvider set.
		super.afterPropertiesSet();
	}

	@Override
	protected KeyStoreCertificateProvider createInstance() throws Exception {
		// Hands out the provider captured in afterPropertiesSet, cast to the declared object type.
		return (KeyStoreCertificateProvider) certificateProvider;
	}

	public String getKeyStoreFileName() {
		return keyStoreFileName;
	}

	public IByteProvider getKeyStoreKeyProvider() {
		return keyStoreKeyProvider;
	}

	public ILocator getKeyStoreLocator() {
		return keyStoreLocator;
	}

	public Secret getKeyStorePassword() {
		return keyStorePassword;
	}

	@Override
	public Class<?> getObjectType() {
		return KeyStoreCertificateProvider.class;
	}

	public void setKeyStoreFileName(final String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}

	public void setKeyStoreKeyProvider(final IByteProvider keyStoreKeyProvider) {
		this.keyStoreKeyProvider = keyStoreKeyProvider;
	}

	public void setKeyStoreLocator(final ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
	}

	public void setKeyStorePassword(final Secret keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

}
