/*
 * Models a device backed by a certificate provider. Each certificate that has a private key
 * becomes a principal that can sign, authenticate, encrypt or decrypt. The principal list is built
 * lazily on first demand, then kept until a new certificate provider is set. Each principal is
 * cached on its certificate object and checked once by the principal validator. Signing factories
 * get a license account that resolves its base account in three steps. The class's static
 * initializer registers a default signing meter of 10 per minute for the keystore product.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.X509PrincipalValidator;
import de.obvara.security.device.keystore.authentication.KeyStoreAuthenticatorFactory;
import de.obvara.security.device.keystore.decryption.KeyStoreDecryptorFactory;
import de.obvara.security.device.keystore.encryption.KeyStoreEncryptorFactory;
import de.obvara.security.device.keystore.signing.KeyStoreSignerFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The keystore implementation of {@link IDevice}.
 * 
 */
@FactoredBy(factory = KeystoreDeviceProvider.class)
public class KeystoreDevice extends CommonDevice<KeystoreDeviceProvider> {

	/**
	 * the product strings
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.keystore";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	final static private Attribute ATTR_PRINCIPAL = new Attribute("principal");

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Set the default metering amount for a sign operation using a
	 * keystore.
	 */
	static {
		// This runs once when the class is initialized. It fixes the default amount for the
		// keystore product's sign account before any device exists.
		ILicenseAccount la = LicenseEnvironment.get().getLicenseAccountDefault(
				LIC_PRODUCT, "de.obvara.security.app.sign.account");
		la.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	/**
	 * Source of candidate certificates. Replacing it through setCertificateProvider clears the
	 * loaded flag.
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * Models the state of the candidate certificates (determine the list of
	 * candidate certificates only once - or when explicitly initiated).
	 */
	private boolean loaded = false;

	private String rsaEncryptionEncoding;

	/**
	 * A default, unconfigured validator is used unless configure finds a "principalValidation"
	 * element.
	 */
	private X509PrincipalValidator validator;

	protected KeystoreDevice(KeystoreDeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
		validator = new X509PrincipalValidator();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// When the element is absent, the validator from the constructor stays in place. When it
		// is present, a fresh validator is configured, so earlier settings are not merged in.
		IElement elem = element.element("principalValidation");
		if (elem != null) {
			validator = new X509PrincipalValidator();
			validator.configure(elem);
		}
	}

	protected ILicenseAccount createLicenseAccountSign() {
		// The anonymous account resolves its base account inside getBaseAccount, so license
		// changes are picked up without rebuilding the factory.
		return new DelegatingLicenseAccount() {

			protected ILicenseAccount getBaseAccount() {
				// this chain can do
				// 1. explicit keystore product license account
				// 2. explicit common device product license account
				// 3. delegate everything to CommonDevice
				ILicenseAccount la = LicenseEnvironment
						.get()
						.getLicenseAccount(
								KeystoreDevice.LIC_PRODUCT,
								"de.obvara.security.app.sign.account");
				// First, an account defined explicitly for the keystore product is used.
				if (la.isDefined()) {
					return la;
				}
				// Second, the common device product's account is tried.
				la = LicenseEnvironment.get().getLicenseAccount(
						"de.obvara.security.device.common",
						"de.obvara.security.app.sign.account");
				if (la.isDefined()) {
					return la;
				}
				// Last, everything is delegated to CommonDevice's shared sign account.
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	public IPrincipal createPrincipal(IX509Certificate certificate) {
		// Certificates passed in from outside are treated as key owners.
		return createPrincipal(certificate, true);
	}

	protected KeystorePrincipal createPrincipal(
			IX509Certificate certificateFile, boolean isKeyOwner) {
		// The principal is cached as an attribute on the certificate object. Repeated calls for
		// the same object return the same instance, and the isKeyOwner flag from later calls is
		// ignored.
		KeystorePrincipal principal = (KeystorePrincipal) certificateFile
				.getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			// A principal is only built for public-key certificates.
			if (certificateFile instanceof IX509PublicKeyCertificate) {
				principal = new KeystorePrincipal(this,
						(IX509PublicKeyCertificate) certificateFile);
				principal.setKeyOwner(isKeyOwner);
			}
			// Validation happens only when a principal is first created and cached, not on later
			// lookups.
			validator.validate(principal);
			certificateFile.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		// The scan runs once per certificate provider. Later calls reuse the stored principals
		// until setCertificateProvider resets the flag.
		if (!loaded) {
			List<KeystorePrincipal> tmpPrincipals = new ArrayList<KeystorePrincipal>();
			if (getCertificateProvider() != null) {
				X509CertificateSelector certificateSelector = new X509CertificateSelector();
				// The selector keeps only non-attribute certificates that have a private key.
				certificateSelector.setAcceptAttributeCertificates(false);
				certificateSelector.setHasPrivateKey(true);
				Iterator<? extends IX509Certificate> entries = getCertificateProvider()
						.lookupCertificates(certificateSelector);
				while (entries.hasNext()) {
					IX509Certificate certificateFile = entries.next();
					KeystorePrincipal principal = createPrincipal(
							certificateFile, true);
					// Null principals are left out, so the list holds only usable principals.
					if (principal != null) {
						tmpPrincipals.add(principal);
					}
				}
			}
			// The flag is set even when no provider exists. An empty principal list is then kept
			// until a provider is set.
			loaded = true;
			setPrincipals(tmpPrincipals);
		}
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * @return the rsaEncryptionEncoding
	 */
	public String getRsaEncryptionEncoding() {
		return rsaEncryptionEncoding;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		if (descriptor.getType() == ISigner.class) {
			KeyStoreSignerFactory factory = new KeyStoreSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			// Only the signer factory gets a metered license account. The other three factories
			// are registered without one.
			factory.setLicenseAccount(createLicenseAccountSign());
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IAuthenticator.class) {
			KeyStoreAuthenticatorFactory factory = new KeyStoreAuthenticatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IAuthenticator.class, factory);
		} else if (descriptor.getType() == IEncryptor.class) {
			KeyStoreEncryptorFactory factory = new KeyStoreEncryptorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IEncryptor.class, factory);
		} else if (descriptor.getType() == IDecryptor.class) {
			KeyStoreDecryptorFactory factory = new KeyStoreDecryptorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IDecryptor.class, factory);
		}
	}

	public void setCertificateProvider(ICertificateProvider certProvider) {
		this.certificateProvider = certProvider;
		// Clearing the flag makes the next ensurePrincipalsAvailable rescan the new provider.
		loaded = false;
	}

	public void setRsaEncryptionEncoding(String rsaEncryptionEncoding) {
		this.rsaEncryptionEncoding = rsaEncryptionEncoding;
	}
}
