package de.obvara.security.device.keystore.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.key.CommonKeyStore;
import de.obvara.security.device.key.DefaultCertifier;
import de.obvara.security.device.key.DefaultKeyPairGenerator;
import de.obvara.security.device.key.IPublicKeyCertifier;
import de.obvara.security.device.key.ReadOnlyKeyStore;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A device that builds on keystores.
 * <p>
 * The {@link IPrincipal}s of a {@link KeystoreDevice} are the certificates
 * with a private key of its {@link ICertificateProvider}. Principals are
 * stored and deleted via its {@link CommonKeyStore}.
 * <p>
 * They are based on the common instruction set of a
 * {@link CommonDevice}.
 */
@FactoredBy(factory = KeystoreDeviceProvider.class)
public class KeystoreDevice extends CommonDevice<KeystoreDeviceProvider> {

	/**
	 * The product id used for external licensing.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.keystore";

	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal");

	private ICertificateProvider certificateProvider;

	private boolean loaded = false;

	private String rsaEncryptionEncoding;

	/**
	 * Defaults to a read-only store, so store and delete support depend on the store that is set.
	 */
	private CommonKeyStore principalStore = new ReadOnlyKeyStore();

	private IFactory<IKeyPairGenerator> keyPairGeneratorFactory = new CommonInstantiatingFactory<IKeyPairGenerator>() {
		@Override
		protected IKeyPairGenerator basicCreateInstance(IArgs args)
				throws ObjectCreationException {
			return new DefaultKeyPairGenerator();
		}

		public Class<DefaultKeyPairGenerator> getResultType() {
			return DefaultKeyPairGenerator.class;
		}
	};

	private IFactory<IPublicKeyCertifier> certifierFactory = new CommonInstantiatingFactory<IPublicKeyCertifier>() {
		@Override
		protected IPublicKeyCertifier basicCreateInstance(IArgs args)
				throws ObjectCreationException {
			return new DefaultCertifier();
		}

		public Class<DefaultCertifier> getResultType() {
			return DefaultCertifier.class;
		}
	};

	protected KeystoreDevice(KeystoreDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	public IPrincipal createPrincipal(IX509Certificate certificate) {
		return createPrincipal(certificate, true);
	}

	/**
	 * Create, return internal representation of a certificate as a principal in
	 * this implementation.
	 * <p>
	 * The returned instance will be a {@link KeystorePrincipal}. If the
	 * certificate is not a {@link IX509PublicKeyCertificate}, no principal
	 * instance will be generated.
	 * 
	 * @param certificate
	 *          The certificate to be wrapped as a
	 *          {@link KeystorePrincipal}.
	 * @param owner
	 *          Indicator, whether this certificate should be regarded as the
	 *          owner of a private key (and the principal can be used for signing)
	 * 
	 * @return Internal instance of {@link KeystorePrincipal}, kept as an
	 *         attribute of the certificate and reused on later calls.
	 */
	protected KeystorePrincipal createPrincipal(IX509Certificate certificate,
			boolean owner) {
		// The principal is cached as a certificate attribute, so later calls return the same
		// instance and ignore a different owner flag.
		KeystorePrincipal principal = (KeystorePrincipal) certificate
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			// For certificates that are not public-key certificates the null result is still
			// stored, so they are never tried again.
			if (certificate instanceof IX509PublicKeyCertificate) {
				principal = new KeystorePrincipal(this,
						(IX509PublicKeyCertificate) certificate);
				principal.setKeyOwner(owner);
			}
			// This writes to the certificate itself, so the cached principal is visible to every
			// device that sees the same certificate object.
			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	/**
	 * Create the {@link IPrincipal} instances this {@link KeystoreDevice}
	 * provides.
	 */
	@Override
	protected void ensurePrincipalsAvailable() {
		// The flag makes the lookup run once until the provider or the store changes; without a
		// certificate provider the principal list is set empty.
		super.ensurePrincipalsAvailable();
		// load principals only once
		if (loaded) {
			return;
		}
		List<IPrincipal> principals = new ArrayList<IPrincipal>();
		if (getCertificateProvider() != null) {
			// collect all certificates with a private key
			X509CertificateSelector filter = new X509CertificateSelector();
			// Only public-key certificates with a private key become principals, so each principal
			// can sign.
			filter.setAcceptAttributeCertificates(false);
			filter.setHasPrivateKey(true);
			Iterator<IX509Certificate> it = getCertificateProvider()
					.lookupCertificates(filter);
			while (it.hasNext()) {
				IX509Certificate certificate = it.next();
				IPrincipal principal = createPrincipal(certificate, true);
				if (principal != null) {
					principals.add(principal);
				}
			}
		}
		loaded = true;
		setPrincipals(principals);
	}

	/**
	 * The {@link ICertificateProvider} that manages the certificates managed in
	 * this keyStore.
	 * 
	 * @return The {@link ICertificateProvider} known for this keyStore.
	 */
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public IFactory<IPublicKeyCertifier> getCertifierFactory() {
		return certifierFactory;
	}

	public IFactory<IKeyPairGenerator> getKeyPairGeneratorFactory() {
		return keyPairGeneratorFactory;
	}

	/**
	 * The {@link CommonKeyStore} that manages the certificates of
	 * {@link IPrincipal}'s.
	 * 
	 * @return The {@link CommonKeyStore} of this keyStore.
	 */
	public CommonKeyStore getPrincipalStore() {
		return principalStore;
	}

	public String getRsaEncryptionEncoding() {
		return rsaEncryptionEncoding;
	}

	/**
	 * Indicator, whether this implementation supports the deletion of private
	 * keys.
	 * 
	 * @return An indicator, whether this implementation supports the deletion of
	 *         private keys.
	 */
	public boolean isPrincipalDeleteSupported() {
		return getPrincipalStore().isDeleteSupported();
	}

	/**
	 * Indicator, whether this implementation supports the import of private
	 * keys.
	 * 
	 * @return An indicator, whether this implementation supports the import of
	 *         private keys.
	 */
	public boolean isPrincipalStoreSupported() {
		return getPrincipalStore().isStoreSupported();
	}

	public void principalDelete(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException {
		getPrincipalStore().delete(certificate);
		// The loaded flag is reset only after the delete succeeds; if delete throws, the cached
		// principals stay as they are.
		loaded = false;
	}

	public void principalStore(IX509PublicKeyCertificate certificate,
			KeyPair keyPair, Secret password) throws SecurityApplicationException {
		// If store throws, the flag is not reset and the principal list stays as it was.
		getPrincipalStore().store(certificate, keyPair, password);
		// force reload of principals
		loaded = false;
	}

	/**
	 * @see #getCertificateProvider()
	 */
	public void setCertificateProvider(ICertificateProvider provider) {
		this.certificateProvider = provider;
		// A new provider makes the cached principals invalid, so they are loaded again on next
		// access.
		this.loaded = false;
	}

	public void setCertifierFactory(IFactory<IPublicKeyCertifier> certifierFactory) {
		this.certifierFactory = certifierFactory;
	}

	public void setKeyPairGeneratorFactory(
			IFactory<IKeyPairGenerator> keyPairGeneratorFactory) {
		this.keyPairGeneratorFactory = keyPairGeneratorFactory;
	}

	/**
	 * @see #getPrincipalStore()
	 */
	public void setPrincipalStore(CommonKeyStore principalStore) {
		// Unlike the other setters this does not reset loaded, so principals already loaded stay
		// until the next store or delete.
		this.principalStore = principalStore;
	}

	public void setRsaEncryptionEncoding(String rsaEncryptionEncoding) {
		this.rsaEncryptionEncoding = rsaEncryptionEncoding;
	}

}
