/*
 * Models the Windows device, whose principals are the store certificates that have a private key.
 * ensurePrincipalsAvailable lists those certificates once and turns each into a WindowsPrincipal,
 * which is cached on the certificate itself. The loaded flag is cleared by refresh or by setting a
 * new certificate provider, so the next call lists them again. initSecurityApplication registers a
 * signer or decryptor factory for each matching descriptor type. The static getKey is how
 * decryption reaches a certificate's key. Loading the class also installs a license product entry.
 */
package de.obvara.security.device.windows.device;

import de.obvara.os.win.cng.ncrypt.Key;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.X509PrincipalValidator;
import de.obvara.security.device.windows.certificate.WindowsCertificateProvider;
import de.obvara.security.device.windows.certificate.WindowsCertificateProviderImpl;
import de.obvara.security.device.windows.decryption.WindowsDecryptorFactory;
import de.obvara.security.device.windows.signing.WindowsSignerFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FactoredBy(factory = WindowsDeviceProvider.class)
public class WindowsDevice extends CommonDevice<WindowsDeviceProvider> {

	/**
	 * Attribute key for caching a certificate's principal, so one certificate maps to at most one
	 * principal.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute("principal"); //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Defaults on first access to the shared Windows provider in getCertificateProvider.
	 */
	private ICertificateProvider certificateProvider;
	/**
	 * True once principals have been listed for the current provider; cleared by refresh and
	 * setCertificateProvider.
	 */
	private boolean loaded = false;

	/**
	 * Default validator; configure replaces it when a principalValidation element is present.
	 */
	private X509PrincipalValidator validator = new X509PrincipalValidator();

	static {
		LicenseProduct product = new LicenseProduct();
		product.setId("de.obvara.security.device.windows"); //$NON-NLS-1$
		product.setVersion("7.1.12"); //$NON-NLS-1$
		product.install();
	}

	/**
	 * Returns a key only for certificates whose provider is the Windows provider implementation. A
	 * certificate from any other provider yields null.
	 */
	public static Key getKey(IX509PublicKeyCertificate certificate)
			throws SecurityApplicationException {
		ICertificateProvider provider = certificate.getCertificateProvider();
		if (!(provider instanceof WindowsCertificateProviderImpl)) {
			return null;
		}
		WindowsCertificateProviderImpl windowsCertificateProvider = (WindowsCertificateProviderImpl)provider;
		Key rsaKey = windowsCertificateProvider.getKey(certificate);
				return rsaKey;
	}


	/**
	 * Create an instance of WindowsDevice.
	 *
	 * @param provider
	 *                         The parent {@link WindowsDeviceProvider}.
	 * @param id
	 *                         The id of the device.
	 *
	 */
	protected WindowsDevice(WindowsDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		super.configure(e);
		// Without this element the current validator stays. With it, a fresh validator is made, so
		// earlier settings don't carry over.
		IElement e1 = e.element("principalValidation"); //$NON-NLS-1$
		if (e1 != null) {
			validator = new X509PrincipalValidator();
			validator.configure(e1);
		}
	}

	protected String createLabel() {
		return Msg.getString("WindowsDevice.label"); //$NON-NLS-1$
	}

	public WindowsPrincipal createPrincipal(IX509Certificate certificate) {
		return createPrincipal(certificate, true);
	}

	/**
	 * Reuses a principal already cached on the certificate, so hasKey only matters on first
	 * creation. A certificate that is not a public key certificate and has no cached principal
	 * yields null.
	 */
	protected WindowsPrincipal createPrincipal(IX509Certificate certificate,
			boolean hasKey) {
		WindowsPrincipal principal = (WindowsPrincipal) certificate
				.getAttribute(ATTR_PRINCIPAL);
		if ((principal == null) && (certificate instanceof IX509PublicKeyCertificate)) {
			principal = new WindowsPrincipal(this,(IX509PublicKeyCertificate) certificate);
			principal.setKeyOwner(hasKey);
			// Each newly made principal is validated before it is cached on the certificate.
			validator.validate(principal);

			certificate.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		if (!loaded) {
			// The listing runs once per load cycle, while the superclass check runs on every call.
			List principals = new ArrayList<>();

			if(getCertificateProvider() != null) {
				//look for certificates with associated private key
				X509CertificateSelector certificateSelectorHasKey = new X509CertificateSelector();
				// The selector keeps only non-attribute certificates with a private key, which is
				// why the principals below are created with hasKey true.
				certificateSelectorHasKey.setAcceptAttributeCertificates(false);
				certificateSelectorHasKey.setHasPrivateKey(true);
				Iterator certificatesHasKey = getCertificateProvider().lookupCertificates(certificateSelectorHasKey);
				while(certificatesHasKey.hasNext()) {
					IX509Certificate myCert = (IX509Certificate) certificatesHasKey.next();

					WindowsPrincipal principal = createPrincipal(myCert,true);

					// Null results, from certificates that aren't public key certificates, are
					// left out.
					if (principal != null) {
						principals.add(principal);
					}
				}
			}

			// loaded is set even when no provider exists, leaving an empty principal list until a
			// refresh or a provider change.
			loaded = true;
			setPrincipals(principals);
		}
	}

	/**
	 * @return Returns the certificateProvider.
	 */
	public ICertificateProvider getCertificateProvider() {
		if (certificateProvider == null) {
			// Going through the setter also clears loaded, so the first access triggers a fresh
			// listing.
			setCertificateProvider(WindowsCertificateProvider.get());
		}
		return certificateProvider;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Descriptor types are matched by exact class identity; any other type gets no Windows
		// factory.
		if ((descriptor.getType() == ISigner.class)) {
			CommonSecurityApplicationFactory factory = new WindowsSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if ((descriptor.getType() == IDecryptor.class)) {
			CommonSecurityApplicationFactory factory = new WindowsDecryptorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IDecryptor.class, factory);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Principals are listed again on the next ensurePrincipalsAvailable. Principals already
		// cached on certificate attributes are reused.
		loaded = false;
	}

	/**
	 * @param certificateProvider
	 *                                The certificateProvider to set.
	 */
	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		// Forces a new listing against the newly set provider.
		loaded = false;
	}

}
