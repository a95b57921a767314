/*
 * Builds KeystoreDevice instances as the "keystore" device provider and registers itself with the
 * device provider registry. basicCreateInstance reads the keys that KeystoreDeviceFactoryBean puts
 * in its argument map. The certificate provider is always converted and set, while the other
 * values are set only when present. declareApplicationDescriptors offers five applications per
 * device: a signer with a configurable policy and a license account, and an authenticator,
 * encryptor, decryptor and principal administration with NoPolicy. init configures the signer
 * policy from the configuration before registering the provider.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.app.principal.IPrincipalAdministration;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.key.CommonKeyStore;
import de.obvara.security.device.key.IPublicKeyCertifier;
import de.obvara.security.device.keystore.app.authentication.KeyStoreAuthenticatorFactory;
import de.obvara.security.device.keystore.app.decryption.KeyStoreDecryptorFactory;
import de.obvara.security.device.keystore.app.encryption.KeyStoreEncryptorFactory;
import de.obvara.security.device.keystore.app.principals.KeystorePrincipalAdministrationFactory;
import de.obvara.security.device.keystore.app.signature.KeyStoreSignerFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class KeystoreDeviceProvider extends CommonDeviceProvider<KeystoreDevice> {

	/**
	 * Shared by the signer descriptor; init configures it from the "policies/signer" configuration
	 * element when one exists.
	 */
	private final CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);

	public KeystoreDeviceProvider() {
		super("keystore");
	}

	@Override
	protected KeystoreDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		KeystoreDevice device = new KeystoreDevice(this, getId(args));
		// An absent key yields null. The raw object is passed to
		// CertificateProviderTools.createCertificateProvider, and its result becomes the device's
		// provider.
		Object objectProvider = ArgTools.getObject(args, "certificateProvider",
				null);
		device.setCertificateProvider(CertificateProviderTools
				.createCertificateProvider(objectProvider));
		CommonKeyStore principalStore = (CommonKeyStore) ArgTools.getObject(
				args, "principalStore", null);
		// The optional values are set only when present, so the device setters are never called
		// with null.
		if (principalStore != null) {
			device.setPrincipalStore(principalStore);
		}
		// The raw IFactory cast is unchecked; the element type is not verified here.
		IFactory<IKeyPairGenerator> keyPairGeneratorFactory = (IFactory) ArgTools
				.getObject(args, "keyPairGeneratorFactory", null);
		if (keyPairGeneratorFactory != null) {
			device.setKeyPairGeneratorFactory(keyPairGeneratorFactory);
		}
		IFactory<IPublicKeyCertifier> certifierFactory = (IFactory) ArgTools
				.getObject(args, "certifierFactory", null);
		if (certifierFactory != null) {
			device.setCertifierFactory(certifierFactory);
		}
		return device;
	}

	/**
	 * Creates and registers a device with the "id" given in the configuration
	 * element.
	 */
	protected void configureDevice(IElement elDevice)
			throws ConfigurationException {
		// Only the id is put into the map, so every other key basicCreateInstance reads is absent
		// for devices configured this way. An ObjectCreationException, whether from the missing id
		// or from createInstance, is rethrown as a ConfigurationException.
		try {
			IArgs args = Args.create();
			String idString = elDevice.attributeValue("id", null);
			if (idString == null) {
				throw new ObjectCreationException("'id' required");
			}
			args.put("id", idString);
			registerDevice(createInstance(args));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory descriptor = new KeyStoreSignerFactory();
		descriptor.setDeviceProvider(this);
		// The lambda defers declareLicenseAccountSign until the supplier is invoked, instead of
		// calling it while descriptors are declared.
		descriptor.setLicenseAccountSupplier(() -> {
			return declareLicenseAccountSign();
		});
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);

		descriptor = new KeyStoreAuthenticatorFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IAuthenticator.class);
		apps.add(descriptor);

		descriptor = new KeyStoreEncryptorFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IEncryptor.class);
		apps.add(descriptor);

		descriptor = new KeyStoreDecryptorFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IDecryptor.class);
		apps.add(descriptor);

		descriptor = new KeystorePrincipalAdministrationFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IPrincipalAdministration.class);
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount(
				"de.obvara.security.app.sign.account");
		// The sign account defaults to 10 per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this,
				"de.obvara.security.device.keystore");
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Without a "policies/signer" element, signerPolicy is left as constructed.
		IElement policyElement = ElementTools.getPathElement(
				getConfiguration(), "policies", "signer");
		if (policyElement != null) {
			try {
				signerPolicy.configure(policyElement);
			} catch (ConfigurationException e) {
				// init declares no checked exceptions, so a configuration failure is rethrown
				// unchecked.
				throw new IllegalArgumentException(e);
			}
		}
		// Registration comes last, so a provider whose signer policy fails to configure is never
		// registered.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
