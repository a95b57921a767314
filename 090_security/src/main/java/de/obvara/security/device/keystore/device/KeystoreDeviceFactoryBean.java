/*
 * Builds a KeystoreDevice for a bean container. createInstance first finds the keystore device
 * provider, then deriveDeviceProperties turns whichever certificate source is configured into one
 * certificate provider and picks up the principal store. Those two results, the id and the two
 * factories go into an argument map handed to the provider. Keystores from a file, a directory or
 * a locator are each loaded through a KeyStoreCertificateProviderFactoryBean that shares this
 * bean's key provider and password, while ready providers are passed on or combined. The derived
 * fields carry state from deriveDeviceProperties into createInstance, so derivation must run
 * before the map is built.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.certificate.filter.PublicKeyCertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProviderFactoryBean;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceFactoryBean;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.key.CommonKeyStore;
import de.obvara.security.device.key.IPublicKeyCertifier;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A standard bean factory for a
 * {@link de.obvara.security.device.keystore.device.KeystoreDevice}.
 * <p>
 * A :class:`KeyStoreDevice` may be configured by providing an
 * :class:`ICertificateProvider`.
 */
public class KeystoreDeviceFactoryBean extends CommonDeviceFactoryBean<KeystoreDevice> {

	private static final Logger Log = LoggerFactory
			.getLogger(KeystoreDeviceFactoryBean.class);

	/**
	 * Passed, with keyStorePassword, to every KeyStoreCertificateProviderFactoryBean created here,
	 * so all keystores loaded from a file, a directory or a locator are opened with the same key
	 * and password.
	 */
	private IByteProvider keyStoreKeyProvider;

	private List<ICertificateProvider> certificateProviders;

	private CommonKeyStore principalStore;

	private IFactory<IKeyPairGenerator> keyPairGeneratorFactory;

	private IFactory<IPublicKeyCertifier> certifierFactory;

	private Secret keyStorePassword;

	private ICertificateProvider certificateProvider;

	/**
	 * Result of deriveDeviceProperties; it is reset to null at the start of each derivation and
	 * read by createInstance.
	 */
	private ICertificateProvider derivedCertificateProvider;

	private String keyStoreDirectoryName;

	private String keyStoreFileName;

	private ILocator keyStoreLocator;

	/**
	 * Assigned only when a principal store is configured, so with none configured it keeps
	 * whatever an earlier derivation set, or null.
	 */
	private CommonKeyStore derivedPrincipalStore;

	/**
	 * Each entry listed in the directory, without filtering, is loaded as a keystore file and
	 * registered in a composite named "keystore-dir-" plus the id. An exception while loading any
	 * entry propagates and aborts the whole directory.
	 */
	protected ICertificateProvider createCertificateProviderFromDirectory()
			throws Exception {
		String dirName = getKeyStoreDirectoryName();
		CompositeCertificateProvider composite = new CompositeCertificateProvider(
				"keystore-dir-" + getId());
		Log.info("{}, loading keystores from {}", getLogLabel(), dirName); //$NON-NLS-1$
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory; the result is then an
		// empty composite, not an error.
		if (files != null) {
			for (File file : files) {
				ICertificateProvider provider = createCertificateProviderFromFile(file
						.getAbsolutePath());
				composite.registerCertificateProvider(provider);
			}
		}
		return composite;
	}

	protected ICertificateProvider createCertificateProviderFromFile(
			String fileName) throws Exception {
		Log.info("{}, loading keystore from {}", getLogLabel(), fileName); //$NON-NLS-1$
		KeyStoreCertificateProviderFactoryBean factory = new KeyStoreCertificateProviderFactoryBean();
		factory.setKeyStoreFileName(fileName);
		factory.setKeyStoreKeyProvider(getKeyStoreKeyProvider());
		factory.setKeyStorePassword(getKeyStorePassword());
		// The three properties are set first and afterPropertiesSet is called before getObject, in
		// the usual factory bean order.
		factory.afterPropertiesSet();
		KeyStoreCertificateProvider provider = factory
				.getObject();
		logCertificates(provider);
		return provider;
	}

	/**
	 * Called by deriveDeviceProperties only after it has checked that the list is non-null and
	 * non-empty. Each provider is registered in list order in a composite named "keystore-list-"
	 * plus the id.
	 */
	protected ICertificateProvider createCertificateProviderFromList() {
		CompositeCertificateProvider composite = new CompositeCertificateProvider(
				"keystore-list-" + getId());
		for (ICertificateProvider provider : getCertificateProviders()) {
			Log.info("{}, assigning certificate provider {}", getLogLabel(), //$NON-NLS-1$
					provider);
			logCertificates(provider);
			composite.registerCertificateProvider(provider);
		}
		return composite;
	}

	/**
	 * Same steps as createCertificateProviderFromFile, except that the keystore is read through
	 * the locator instead of a file name.
	 */
	protected ICertificateProvider createCertificateProviderFromLocator(
			ILocator locator) throws Exception {
		Log.info("{}, loading keystore from {}", getLogLabel(), locator); //$NON-NLS-1$
		KeyStoreCertificateProviderFactoryBean factory = new KeyStoreCertificateProviderFactoryBean();
		factory.setKeyStoreLocator(locator);
		factory.setKeyStoreKeyProvider(getKeyStoreKeyProvider());
		factory.setKeyStorePassword(getKeyStorePassword());
		factory.afterPropertiesSet();
		KeyStoreCertificateProvider provider = factory
				.getObject();
		logCertificates(provider);
		return provider;
	}

	protected ICertificateProvider createCertificateProviderFromProvider() {
		Log.info("{}, assigning certificate provider {}", getLogLabel(), //$NON-NLS-1$
				getCertificateProvider());
		logCertificates(getCertificateProvider());
		// The configured provider is returned as it is, with no composite around it.
		return getCertificateProvider();
	}

	protected CommonDeviceProvider createDeviceProvider() {
		// Looks up the registered provider by its class and casts it.
		return (CommonDeviceProvider) DeviceTools
				.lookupDeviceProvider(KeystoreDeviceProvider.class);
	}

	@Override
	protected KeystoreDevice createInstance() throws Exception {
		// Checked before any keystore is loaded, so a missing provider fails without touching
		// files.
		CommonDeviceProvider deviceProvider = getDeviceProviderOrDefault();
		if (deviceProvider == null) {
			throw new ObjectCreationException(
					"cannot create device '" + getId() + "', device provider missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		deriveDeviceProperties();
		IArgs args = Args.create();
		// These key names must match those read by KeystoreDeviceProvider.basicCreateInstance; a
		// misspelt key is simply read as absent there.
		args.put("id", getId()); //$NON-NLS-1$
		args.put("certificateProvider", derivedCertificateProvider); //$NON-NLS-1$
		args.put("principalStore", derivedPrincipalStore); //$NON-NLS-1$
		args.put("keyPairGeneratorFactory", getKeyPairGeneratorFactory()); //$NON-NLS-1$
		args.put("certifierFactory", getCertifierFactory()); //$NON-NLS-1$
		Log.info("{}, create instance", getLogLabel()); //$NON-NLS-1$
		return (KeystoreDevice) deviceProvider
				.createInstance(args);
	}

	/**
	 * Derive device properties from configuration structure.
	 * <p>
	 * The default implementation sets the certificate provider and the
	 * principal store of the device.
	 * 
	 * @throws Exception
	 */
	protected void deriveDeviceProperties() throws Exception {
		// Sources are tried in a fixed order: file name, directory name, locator, single provider,
		// then provider list, and only the first one set is used. For example, with both a file
		// name and a locator configured, only the file is loaded. An empty file or directory name
		// counts as unset, and so does an empty list. If nothing is set, an
		// IllegalArgumentException is thrown.
		derivedCertificateProvider = null;
		if (!StringTools.isEmpty(getKeyStoreFileName())) {
			derivedCertificateProvider = createCertificateProviderFromFile(getKeyStoreFileName());
		} else if (!StringTools.isEmpty(getKeyStoreDirectoryName())) {
			derivedCertificateProvider = createCertificateProviderFromDirectory();
		} else if (getKeyStoreLocator() != null) {
			derivedCertificateProvider = createCertificateProviderFromLocator(getKeyStoreLocator());
		} else if (getCertificateProvider() != null) {
			derivedCertificateProvider = createCertificateProviderFromProvider();
		} else if (getCertificateProviders() != null
				&& !getCertificateProviders().isEmpty()) {
			derivedCertificateProvider = createCertificateProviderFromList();
		} else {
			throw new IllegalArgumentException(
					"certificate provider information missing"); //$NON-NLS-1$
		}
		if (getPrincipalStore() != null) {
			derivedPrincipalStore = getPrincipalStore();
		}
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public List<ICertificateProvider> getCertificateProviders() {
		return certificateProviders;
	}

	public IFactory<IPublicKeyCertifier> getCertifierFactory() {
		return certifierFactory;
	}

	protected ICertificateProvider getDerivedCertificateProvider() {
		return derivedCertificateProvider;
	}

	public IFactory<IKeyPairGenerator> getKeyPairGeneratorFactory() {
		return keyPairGeneratorFactory;
	}

	/**
	 * The name of a file system directory to read keystore files from.
	 */
	public String getKeyStoreDirectoryName() {
		return keyStoreDirectoryName;
	}

	/**
	 * The name of a file system file to read the keystore from.
	 */
	public String getKeyStoreFileName() {
		return keyStoreFileName;
	}

	public IByteProvider getKeyStoreKeyProvider() {
		return keyStoreKeyProvider;
	}

	/**
	 * The locator to read the keystore from.
	 */
	public ILocator getKeyStoreLocator() {
		return keyStoreLocator;
	}

	public Secret getKeyStorePassword() {
		return keyStorePassword;
	}

	public Class<?> getObjectType() {
		return KeystoreDevice.class;
	}

	public CommonKeyStore getPrincipalStore() {
		return principalStore;
	}

	/**
	 * Logs the subject and alias of each certificate the provider returns for the UNIQUE public
	 * key filter. Each returned certificate is cast to IX509PublicKeyCertificate before it is
	 * logged.
	 */
	protected void logCertificates(ICertificateProvider provider) {
		Iterator<IX509Certificate> itCertificates = provider
				.<IX509Certificate> lookupCertificates(PublicKeyCertificateFilter.UNIQUE);
		while (itCertificates.hasNext()) {
			IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) itCertificates
					.next();
			Log.info("{}, loaded {}, alias {}", new Object[] { getLogLabel(), //$NON-NLS-1$
					certificate.getSubjectX500Principal(),
					certificate.getAlias() });
		}
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	public void setCertificateProviders(
			List<ICertificateProvider> certificateProviders) {
		this.certificateProviders = certificateProviders;
	}

	public void setCertifierFactory(
			IFactory<IPublicKeyCertifier> certifierFactory) {
		this.certifierFactory = certifierFactory;
	}

	public void setKeyPairGeneratorFactory(
			IFactory<IKeyPairGenerator> keyPairGeneratorFactory) {
		this.keyPairGeneratorFactory = keyPairGeneratorFactory;
	}

	/**
	 * The name of a file system directory to read keystore files from.
	 * 
	 * @param keyStoreDirectoryName
	 */
	public void setKeyStoreDirectoryName(String keyStoreDirectoryName) {
		this.keyStoreDirectoryName = keyStoreDirectoryName;
	}

	/**
	 * The name of a file system file to read the keystore from.
	 * 
	 * @param keyStoreFileName
	 */
	public void setKeyStoreFileName(String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}

	/**
	 * Provider of a byte array used to decrypt private keys and secrets in the
	 * keystore.
	 * 
	 * @param keyStoreKeyProvider
	 */
	public void setKeyStoreKeyProvider(IByteProvider keyStoreKeyProvider) {
		this.keyStoreKeyProvider = keyStoreKeyProvider;
	}

	/**
	 * The locator to read the keystore from.
	 * 
	 * @param keyStoreLocator
	 */
	public void setKeyStoreLocator(ILocator keyStoreLocator) {
		this.keyStoreLocator = keyStoreLocator;
	}

	public void setKeyStorePassword(Secret keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setPrincipalStore(CommonKeyStore principalStore) {
		this.principalStore = principalStore;
	}

}
